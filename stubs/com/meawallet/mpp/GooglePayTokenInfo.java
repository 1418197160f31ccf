// Stand-in for the push-provisioning SDK, which can't be had here: see stubs/ in the README.
package com.meawallet.mpp;

public class GooglePayTokenInfo {
    private final String tokenId;
    private final GooglePayTokenState tokenState;
    private final MppPaymentNetwork paymentNetwork;
    private final boolean isSelectedAsDefault;

    public GooglePayTokenInfo(String tokenId, GooglePayTokenState tokenState, MppPaymentNetwork paymentNetwork, boolean isSelectedAsDefault) {
        this.tokenId = tokenId;
        this.tokenState = tokenState;
        this.paymentNetwork = paymentNetwork;
        this.isSelectedAsDefault = isSelectedAsDefault;
    }

    public String getTokenId() {
        return tokenId;
    }

    public GooglePayTokenState getTokenState() {
        return tokenState;
    }

    public MppPaymentNetwork getPaymentNetwork() {
        return paymentNetwork;
    }

    public boolean isSelectedAsDefault() {
        return isSelectedAsDefault;
    }
}
