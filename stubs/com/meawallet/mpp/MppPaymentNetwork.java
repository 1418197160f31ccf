// Stand-in for the push-provisioning SDK, which can't be had here: see stubs/ in the README.
package com.meawallet.mpp;

/** Carries Google Pay's card network codes. */
public enum MppPaymentNetwork {
    CARD_NETWORK_NOT_FOUND(-1), MASTERCARD(3), VISA(4);

    final int code;

    MppPaymentNetwork(int code) {
        this.code = code;
    }

    public static MppPaymentNetwork getPaymentNetwork(int code) {
        for (MppPaymentNetwork network : values()) {
            if (network.code == code) return network;
        }
        return CARD_NETWORK_NOT_FOUND;
    }
}
