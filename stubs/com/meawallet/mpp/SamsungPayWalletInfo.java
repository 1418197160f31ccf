// Stand-in for the push-provisioning SDK, which can't be had here: see stubs/ in the README.
package com.meawallet.mpp;

public class SamsungPayWalletInfo {
    private final String deviceManagementId;
    private final String deviceId;
    private final String userId;

    public SamsungPayWalletInfo(String deviceManagementId, String deviceId, String userId) {
        this.deviceManagementId = deviceManagementId;
        this.deviceId = deviceId;
        this.userId = userId;
    }

    public String getDeviceManagementId() {
        return deviceManagementId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getUserId() {
        return userId;
    }
}
