// Stand-in for the push-provisioning SDK, which can't be had here: see stubs/ in the README.
package com.meawallet.mpp;

public class MppError {
    private final int code;
    private final String name;
    private final String message;
    private final String traceId;
    private final int walletApiErrorCode;
    private final int walletApiExtraErrorCode;

    public MppError(int code, String name, String message, String traceId, int walletApiErrorCode, int walletApiExtraErrorCode) {
        this.code = code;
        this.name = name;
        this.message = message;
        this.traceId = traceId;
        this.walletApiErrorCode = walletApiErrorCode;
        this.walletApiExtraErrorCode = walletApiExtraErrorCode;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }

    public String getTraceId() {
        return traceId;
    }

    public int getWalletApiErrorCode() {
        return walletApiErrorCode;
    }

    public int getWalletApiExtraErrorCode() {
        return walletApiExtraErrorCode;
    }

    @Override
    public String toString() {
        return name + " (" + code + "): " + message + " [" + traceId + "]";
    }
}
