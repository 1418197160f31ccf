// Stand-in for the push-provisioning SDK, which can't be had here: see stubs/ in the README.
package com.meawallet.mpp;

public class MppException extends Exception {
    private final MppError mppError;

    public MppException(MppError mppError) {
        super(mppError.getMessage());
        this.mppError = mppError;
    }

    public MppError getMppError() {
        return mppError;
    }
}
