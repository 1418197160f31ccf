// Stand-in for the push-provisioning SDK, which can't be had here: see stubs/ in the README.
package com.meawallet.mpp;

/**
 * A card's data names the card: its card id, or its encrypted card data. The last four digits and
 * the network are read off that reference.
 */
public final class MppCardDataParameters {
    public enum CardDataType { SECRET, ENCRYPTED_PAN }

    private final CardDataType type;
    private final String cardId;
    private final String cardSecret;
    private final String encryptedCardData;
    private final String publicKeyFingerprint;
    private final String encryptedKey;
    private final String initialVector;

    private MppCardDataParameters(CardDataType type, String cardId, String cardSecret, String encryptedCardData,
                                  String publicKeyFingerprint, String encryptedKey, String initialVector) {
        this.type = type;
        this.cardId = cardId;
        this.cardSecret = cardSecret;
        this.encryptedCardData = encryptedCardData;
        this.publicKeyFingerprint = publicKeyFingerprint;
        this.encryptedKey = encryptedKey;
        this.initialVector = initialVector;
    }

    public static MppCardDataParameters withCardSecret(String cardId, String cardSecret) {
        return new MppCardDataParameters(CardDataType.SECRET, cardId, cardSecret, null, null, null, null);
    }

    public static MppCardDataParameters withEncryptedPan(String encryptedCardData, String publicKeyFingerprint,
                                                         String encryptedKey, String initialVector) {
        return new MppCardDataParameters(CardDataType.ENCRYPTED_PAN, null, null, encryptedCardData,
                publicKeyFingerprint, encryptedKey, initialVector);
    }

    public CardDataType getType() {
        return type;
    }

    public String getCardId() {
        return cardId;
    }

    public String getCardSecret() {
        return cardSecret;
    }

    public String getEncryptedCardData() {
        return encryptedCardData;
    }

    public String getPublicKeyFingerprint() {
        return publicKeyFingerprint;
    }

    public String getEncryptedKey() {
        return encryptedKey;
    }

    public String getInitialVector() {
        return initialVector;
    }

    String reference() {
        return type == CardDataType.SECRET ? cardId : encryptedCardData;
    }

    String lastFourDigits() {
        return reference().substring(Math.max(0, reference().length() - 4));
    }

    MppPaymentNetwork network() {
        return reference().startsWith("4") ? MppPaymentNetwork.VISA
                : reference().startsWith("5") ? MppPaymentNetwork.MASTERCARD
                : MppPaymentNetwork.CARD_NETWORK_NOT_FOUND;
    }
}
