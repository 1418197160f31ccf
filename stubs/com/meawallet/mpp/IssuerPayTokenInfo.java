// Stand-in for the push-provisioning SDK, which can't be had here: see stubs/ in the README.
package com.meawallet.mpp;

public class IssuerPayTokenInfo {
    private final String cardId;
    private final MppTokenState tokenState;
    private final String tokenPanSuffix;
    private final String accountPanSuffix;
    private final String tokenExpiry;

    public IssuerPayTokenInfo(String cardId, MppTokenState tokenState, String tokenPanSuffix, String accountPanSuffix, String tokenExpiry) {
        this.cardId = cardId;
        this.tokenState = tokenState;
        this.tokenPanSuffix = tokenPanSuffix;
        this.accountPanSuffix = accountPanSuffix;
        this.tokenExpiry = tokenExpiry;
    }

    public String getCardId() {
        return cardId;
    }

    public MppTokenState getTokenState() {
        return tokenState;
    }

    public String getTokenPanSuffix() {
        return tokenPanSuffix;
    }

    public String getAccountPanSuffix() {
        return accountPanSuffix;
    }

    public String getTokenExpiry() {
        return tokenExpiry;
    }
}
