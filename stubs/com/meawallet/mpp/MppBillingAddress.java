// Stand-in for the push-provisioning SDK, which can't be had here: see stubs/ in the README.
package com.meawallet.mpp;

public class MppBillingAddress {
    private final String line1;
    private final String line2;
    private final String city;
    private final String countrySubdivision;
    private final String postalCode;
    private final String country;

    public MppBillingAddress(String line1, String line2, String city, String countrySubdivision, String postalCode, String country) {
        this.line1 = line1;
        this.line2 = line2;
        this.city = city;
        this.countrySubdivision = countrySubdivision;
        this.postalCode = postalCode;
        this.country = country;
    }

    public String getLine1() {
        return line1;
    }

    public String getLine2() {
        return line2;
    }

    public String getCity() {
        return city;
    }

    public String getCountrySubdivision() {
        return countrySubdivision;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getCountry() {
        return country;
    }
}
