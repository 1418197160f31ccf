// Stand-in for the push-provisioning SDK, which can't be had here: see stubs/ in the README.
package com.meawallet.mpp;

import com.samsung.android.sdk.samsungpay.v2.card.Card;
import java.util.List;

public interface SamsungPayRegisteredTokensListener {
    void onSuccess(List<Card> cards);

    void onFailure(MppError error);
}
