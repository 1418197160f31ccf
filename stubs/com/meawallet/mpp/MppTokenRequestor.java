// Stand-in for the push-provisioning SDK, which can't be had here: see stubs/ in the README.
package com.meawallet.mpp;

import java.util.List;

public class MppTokenRequestor {
    private final String tokenRequestorId;
    private final String name;
    private final String consumerFacingEntityName;
    private final String imageAssetId;
    private final String tokenRequestorType;
    private final String walletId;
    private final List<String> enabledAccountRanges;
    private final MppAvailablePushMethod.Type[] supportedPushMethods;
    private final Boolean supportsMultiplePushedCards;

    public MppTokenRequestor(String tokenRequestorId, String name, String consumerFacingEntityName, String imageAssetId, String tokenRequestorType, String walletId, List<String> enabledAccountRanges, MppAvailablePushMethod.Type[] supportedPushMethods, Boolean supportsMultiplePushedCards) {
        this.tokenRequestorId = tokenRequestorId;
        this.name = name;
        this.consumerFacingEntityName = consumerFacingEntityName;
        this.imageAssetId = imageAssetId;
        this.tokenRequestorType = tokenRequestorType;
        this.walletId = walletId;
        this.enabledAccountRanges = enabledAccountRanges;
        this.supportedPushMethods = supportedPushMethods;
        this.supportsMultiplePushedCards = supportsMultiplePushedCards;
    }

    public String getTokenRequestorId() {
        return tokenRequestorId;
    }

    public String getName() {
        return name;
    }

    public String getConsumerFacingEntityName() {
        return consumerFacingEntityName;
    }

    public String getImageAssetId() {
        return imageAssetId;
    }

    public String getTokenRequestorType() {
        return tokenRequestorType;
    }

    public String getWalletId() {
        return walletId;
    }

    public List<String> getEnabledAccountRanges() {
        return enabledAccountRanges;
    }

    public MppAvailablePushMethod.Type[] getSupportedPushMethods() {
        return supportedPushMethods;
    }

    public Boolean getSupportsMultiplePushedCards() {
        return supportsMultiplePushedCards;
    }
}
