// Stand-in for the push-provisioning SDK, which can't be had here: see stubs/ in the README.
package com.meawallet.mpp;

public class SamsungPayTokenInfo {
    private final String tokenId;
    private final MppTokenState tokenState;
    private final MppPaymentNetwork paymentNetwork;
    private final boolean isSelectedAsDefault;

    public SamsungPayTokenInfo(String tokenId, MppTokenState tokenState, MppPaymentNetwork paymentNetwork, boolean isSelectedAsDefault) {
        this.tokenId = tokenId;
        this.tokenState = tokenState;
        this.paymentNetwork = paymentNetwork;
        this.isSelectedAsDefault = isSelectedAsDefault;
    }

    public String getTokenId() {
        return tokenId;
    }

    public MppTokenState getTokenState() {
        return tokenState;
    }

    public MppPaymentNetwork getPaymentNetwork() {
        return paymentNetwork;
    }

    public boolean isSelectedAsDefault() {
        return isSelectedAsDefault;
    }
}
