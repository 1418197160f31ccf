// Stand-in for the push-provisioning SDK, which can't be had here: see stubs/ in the README.
package com.meawallet.mpp;

/** Carries Google Pay's token state codes. */
public enum GooglePayTokenState {
    TOKEN_STATE_NOT_FOUND(-1),
    TOKEN_STATE_UNTOKENIZED(1),
    TOKEN_STATE_PENDING(2),
    TOKEN_STATE_NEEDS_IDENTITY_VERIFICATION(3),
    TOKEN_STATE_SUSPENDED(4),
    TOKEN_STATE_ACTIVE(5);

    final int code;

    GooglePayTokenState(int code) {
        this.code = code;
    }

    public static GooglePayTokenState getTokenState(int code) {
        for (GooglePayTokenState state : values()) {
            if (state.code == code) return state;
        }
        return TOKEN_STATE_NOT_FOUND;
    }
}
