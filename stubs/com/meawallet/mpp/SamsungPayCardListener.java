// Stand-in for the push-provisioning SDK, which can't be had here: see stubs/ in the README.
package com.meawallet.mpp;

import com.samsung.android.sdk.samsungpay.v2.card.Card;

public interface SamsungPayCardListener {
    void onSuccess(Card card);

    void onFailure(MppError error);
}
