// Stand-in for the push-provisioning SDK, which can't be had here: see stubs/ in the README.
package com.meawallet.mpp;

public interface MppPushCardToSamsungPayListener {
    void onSuccess(String tokenId, String cardLastFourDigits, MppPaymentNetwork cardNetwork);

    void onFailure(MppError error);
}
