// Stand-in for Google's Tap and Pay type, which can't be had here: see stubs/ in the README.
package com.google.android.gms.tapandpay.issuer;

public class TokenInfo {
    private final int network;
    private final int tokenState;
    private final String dpanLastFour;
    private final String fpanLastFour;
    private final String issuerName;
    private final String issuerTokenId;
    private final String portfolioName;
    private final boolean isDefaultToken;

    public TokenInfo(int network, int tokenState, String dpanLastFour, String fpanLastFour, String issuerName, String issuerTokenId, String portfolioName, boolean isDefaultToken) {
        this.network = network;
        this.tokenState = tokenState;
        this.dpanLastFour = dpanLastFour;
        this.fpanLastFour = fpanLastFour;
        this.issuerName = issuerName;
        this.issuerTokenId = issuerTokenId;
        this.portfolioName = portfolioName;
        this.isDefaultToken = isDefaultToken;
    }

    public int getNetwork() {
        return network;
    }

    public int getTokenState() {
        return tokenState;
    }

    public String getDpanLastFour() {
        return dpanLastFour;
    }

    public String getFpanLastFour() {
        return fpanLastFour;
    }

    public String getIssuerName() {
        return issuerName;
    }

    public String getIssuerTokenId() {
        return issuerTokenId;
    }

    public String getPortfolioName() {
        return portfolioName;
    }

    public boolean getIsDefaultToken() {
        return isDefaultToken;
    }
}
