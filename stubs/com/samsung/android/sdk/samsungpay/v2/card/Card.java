// Stand-in for Samsung Pay's type, which can't be had here: see stubs/ in the README.
package com.samsung.android.sdk.samsungpay.v2.card;

import android.os.Bundle;

/**
 * Unlike Samsung Pay's SDK, this Brand lists only three networks.
 */
public class Card {
    /** Named as the SDK's payment networks are. */
    public enum Brand { CARD_NETWORK_NOT_FOUND, MASTERCARD, VISA }

    private final String cardId;
    private final Brand cardBrand;
    private final String cardStatus;
    private final Bundle cardInfo;

    public Card(String cardId, Brand cardBrand, String cardStatus, Bundle cardInfo) {
        this.cardId = cardId;
        this.cardBrand = cardBrand;
        this.cardStatus = cardStatus;
        this.cardInfo = cardInfo;
    }

    public String getCardId() {
        return cardId;
    }

    public Brand getCardBrand() {
        return cardBrand;
    }

    public String getCardStatus() {
        return cardStatus;
    }

    public Bundle getCardInfo() {
        return cardInfo;
    }
}
