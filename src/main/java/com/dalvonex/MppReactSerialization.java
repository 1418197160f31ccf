/*
 * Converts between React Native bridge values and MPP SDK, Google Pay and Samsung Pay types
 * through static helpers that keep no state. Outgoing conversions build WritableMap and
 * WritableArray objects field by field and mostly write enums by name(). mppPaymentNetworkToReact
 * maps a null payment network to CARD_NETWORK_NOT_FOUND. Incoming conversions read ReadableMap
 * keys and turn unknown enum or activation strings into fallback values instead of throwing. The
 * key names written here are what JavaScript receives, so renaming one changes the data shape on
 * the bridge.
 */
package com.dalvonex;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.google.android.gms.tapandpay.issuer.TokenInfo;
import com.meawallet.mpp.GooglePayTokenInfo;
import com.meawallet.mpp.GooglePayTokenState;
import com.meawallet.mpp.MeaPushProvisioning;
import com.meawallet.mpp.MppAvailablePushMethod;
import com.meawallet.mpp.MppBillingAddress;
import com.meawallet.mpp.MppCardDataParameters;
import com.meawallet.mpp.MppError;
import com.meawallet.mpp.MppMediaContent;
import com.meawallet.mpp.MppPaymentNetwork;
import com.meawallet.mpp.MppTokenRequestor;
import com.meawallet.mpp.SamsungPayTokenInfo;
import com.samsung.android.sdk.samsungpay.v2.card.Card;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class to convert MPP data to and from React's native data types.
 */
class MppReactSerialization {

    //region Map <-> MppCardDataParameters

    static MppCardDataParameters reactToMppCardDataParameters(ReadableMap cardData) {
        // Stays null unless type matches a known card data type and all of that type's fields are
        // present; callers pass the result on as is.
        MppCardDataParameters mppCardDataParameters = null;

        // type is compared with the enum constant names, so JavaScript must send the exact
        // constant name, matching case.
        String type = cardData.getString("type");

        if (MppCardDataParameters.CardDataType.SECRET.name().equals(type)) {
            String cardId = cardData.getString("cardId");
            String cardSecret = cardData.getString("cardSecret");

            if (cardId != null && cardSecret != null) {
                mppCardDataParameters = MppCardDataParameters.withCardSecret(cardId, cardSecret);
            }
        } else if (MppCardDataParameters.CardDataType.ENCRYPTED_PAN.name().equals(type)) {
            String encryptedCardData = cardData.getString("encryptedCardData");
            String publicKeyFingerprint = cardData.getString("publicKeyFingerprint");
            String encryptedKey = cardData.getString("encryptedKey");
            // The JavaScript key is initialVector, while the SDK parameter it feeds is the
            // initialization vector.
            String initializationVector = cardData.getString("initialVector");

            if (encryptedCardData != null &&
                    publicKeyFingerprint != null &&
                    encryptedKey != null &&
                    initializationVector != null) {
                mppCardDataParameters = MppCardDataParameters.withEncryptedPan(
                        encryptedCardData,
                        publicKeyFingerprint,
                        encryptedKey,
                        initializationVector);
            }
        }
        return mppCardDataParameters;
    }

    //endregion

    // region Primitives object (e.g. Strings) <-> primitive array

    static WritableArray stringListToReact(List<String> objectList) {
        // Returns null rather than an empty array for a null list, so JavaScript sees null for
        // such fields; each element is written through toString.
        WritableArray reactArray = null;
        if (objectList != null) {
            reactArray = Arguments.createArray();

            for (Object obj : objectList) {
                reactArray.pushString(obj.toString());
            }
        }

        return reactArray;
    }

    static List<String> reactToStringList(ReadableArray readableArray) {
        // Sized to the input; every element is read with getString, so the array is expected to
        // hold only strings.
        List<String> javaList = new ArrayList<>(readableArray.size());
        for (int i = 0; i < readableArray.size(); i++) {
            javaList.add(readableArray.getString(i));
        }
        return javaList;
    }

    /**
     * Used for values with no dedicated converter, such as supported push methods, which arrive in
     * JavaScript as their toString text.
     */
    private static WritableArray objectArrayToReact(@NonNull Object[] objectArray) {
        WritableArray reactArray = Arguments.createArray();

        for (Object obj : objectArray) {
            reactArray.pushString(obj.toString());
        }

        return reactArray;
    }

    // endregion

    // MPP Token Requestor
    // List<MppTokenRequestor> -> WritableArray
    // MppTokenRequestor -> WritableMap

    static WritableArray tokenRequestorListToReact(List<MppTokenRequestor> tokenRequestors) {
        WritableArray reactArray = Arguments.createArray();

        for (MppTokenRequestor tokenRequestor : tokenRequestors) {
            reactArray.pushMap(tokenRequestorToReact(tokenRequestor));
        }

        return reactArray;
    }

    private static WritableMap tokenRequestorToReact(MppTokenRequestor tokenRequestor) {
        WritableMap reactTokenRequestor = Arguments.createMap();

        reactTokenRequestor.putString("tokenRequestorId", tokenRequestor.getTokenRequestorId());
        reactTokenRequestor.putString("name", tokenRequestor.getName());
        reactTokenRequestor.putString("consumerFacingEntityName", tokenRequestor.getConsumerFacingEntityName());
        reactTokenRequestor.putString("imageAssetId", tokenRequestor.getImageAssetId());
        // The requestor type is written with toString rather than name(), unlike most enums in
        // this class.
        reactTokenRequestor.putString("tokenRequestorType", tokenRequestor.getTokenRequestorType().toString());
        reactTokenRequestor.putString("walletId", tokenRequestor.getWalletId());
        // A null account-range list becomes null here; push methods become strings via each
        // element's toString.
        reactTokenRequestor.putArray("enabledAccountRanges", stringListToReact(tokenRequestor.getEnabledAccountRanges()));
        reactTokenRequestor.putArray("supportedPushMethods", objectArrayToReact(tokenRequestor.getSupportedPushMethods()));
        reactTokenRequestor.putBoolean("supportsMultiplePushedCards", tokenRequestor.getSupportsMultiplePushedCards());

        return reactTokenRequestor;
    }

    static WritableMap mppErrorToReact(MppError mppError) {
        WritableMap reactMppError = Arguments.createMap();
        // A null error yields an empty map rather than null, so each rejection built with this
        // helper still carries a userInfo object.
        if (mppError != null) {
            reactMppError.putInt("code", mppError.getCode());
            reactMppError.putString("name", mppError.getName());
            reactMppError.putString("message", mppError.getMessage());
            reactMppError.putString("traceId", mppError.getTraceId());
            reactMppError.putInt("walletApiErrorCode", mppError.getWalletApiErrorCode());
            reactMppError.putInt("walletApiExtraErrorCode", mppError.getWalletApiExtraErrorCode());
        }

        return reactMppError;
    }

    //region Google Pay

    static GooglePayTokenInfo reactToGooglePayTokenInfo(ReadableMap tokenInfo) {
        // An unknown tokenState falls back to TOKEN_STATE_NOT_FOUND, and an unknown network to
        // CARD_NETWORK_NOT_FOUND.
        return new GooglePayTokenInfo(
                tokenInfo.getString("tokenId"),
                getGooglePayTokenState(tokenInfo.getString("tokenState")),
                getPaymentNetwork(tokenInfo.getString("paymentNetwork")),
                tokenInfo.getBoolean("isSelectedAsDefault")
        );
    }

    static MppPaymentNetwork getPaymentNetwork(String paymentNetworkName) {
        try {
            // valueOf is case-sensitive and throws on null or on an unknown name; catching
            // Exception maps all of these to CARD_NETWORK_NOT_FOUND, including a name that differs
            // from a constant only in case.
            return MppPaymentNetwork.valueOf(paymentNetworkName);
        } catch (Exception e) {
            // CARD_NETWORK_NOT_FOUND is a valid result which may need to be checked during this conversion
            return MppPaymentNetwork.CARD_NETWORK_NOT_FOUND;
        }
    }

    static GooglePayTokenState getGooglePayTokenState(String tokenState) {
        try {
            // Same pattern for token states: null, unknown or wrongly cased names all give
            // TOKEN_STATE_NOT_FOUND.
            return GooglePayTokenState.valueOf(tokenState);
        } catch (Exception e) {
            // TOKEN_STATE_NOT_FOUND is a valid result which may need to be checked during this conversion
            return GooglePayTokenState.TOKEN_STATE_NOT_FOUND;
        }
    }

    //endregion

    //region MppBillingAddress

    public static WritableMap mppBillingAddressToReact(MppBillingAddress address) {
        // Expects a non-null address; the OEM tokenization listener checks for null before
        // calling. A field the address returns as null is written as a null value under its key.
        WritableMap reactBillingAddress = Arguments.createMap();

        reactBillingAddress.putString("line1", address.getLine1());
        reactBillingAddress.putString("line2", address.getLine2());
        reactBillingAddress.putString("city", address.getCity());
        reactBillingAddress.putString("countrySubdivision", address.getCountrySubdivision());
        reactBillingAddress.putString("postalCode", address.getPostalCode());
        reactBillingAddress.putString("country", address.getCountry());
        return reactBillingAddress;
    }

    //endregion

    //region Enum to String conversions
    static String mppPaymentNetworkToReact(MppPaymentNetwork paymentNetwork) {
        // A null network becomes CARD_NETWORK_NOT_FOUND, so JavaScript receives a name rather than
        // null.
        if (paymentNetwork == null) paymentNetwork = MppPaymentNetwork.CARD_NETWORK_NOT_FOUND;
        return paymentNetwork.name();
    }

    /**
     * The keys here are cardLastFourDigits and cardNetwork, unlike lastFourDigits and
     * paymentNetwork used by the listeners.
     */
    static WritableMap pushCardInfoToReact(String tokenId, String lastFourDigits, MppPaymentNetwork cardNetwork) {
        WritableMap pushData = Arguments.createMap();
        pushData.putString("tokenId", tokenId);
        pushData.putString("cardLastFourDigits", lastFourDigits);
        pushData.putString("cardNetwork", mppPaymentNetworkToReact(cardNetwork));
        return pushData;
    }

    /**
     * Writes tokenId, tokenState, paymentNetwork and isSelectedAsDefault, the same keys
     * reactToGooglePayTokenInfo reads back.
     */
    static WritableMap googlePayTokenInfoToReact(GooglePayTokenInfo tokenInfo) {
        WritableMap reactTokenInfo = Arguments.createMap();
        reactTokenInfo.putString("tokenId", tokenInfo.getTokenId());
        reactTokenInfo.putString("tokenState", tokenInfo.getTokenState().name());
        reactTokenInfo.putString("paymentNetwork", mppPaymentNetworkToReact(tokenInfo.getPaymentNetwork()));
        reactTokenInfo.putBoolean("isSelectedAsDefault", tokenInfo.isSelectedAsDefault());
        return reactTokenInfo;
    }

    /**
     * Uses the same four keys as the Google Pay version, so JavaScript can treat both wallets'
     * token info alike.
     */
    static WritableMap samsungPayTokenInfoToReact(SamsungPayTokenInfo tokenInfo) {
        WritableMap reactTokenInfo = Arguments.createMap();
        reactTokenInfo.putString("tokenId", tokenInfo.getTokenId());
        reactTokenInfo.putString("tokenState", tokenInfo.getTokenState().name());
        reactTokenInfo.putString("paymentNetwork", mppPaymentNetworkToReact(tokenInfo.getPaymentNetwork()));
        reactTokenInfo.putBoolean("isSelectedAsDefault", tokenInfo.isSelectedAsDefault());
        return reactTokenInfo;
    }

    static WritableMap tokenInfoToReact(TokenInfo tokenInfo) {
        WritableMap reactTokenInfo = Arguments.createMap();
        // The native network and state values go through SDK lookups to MPP enum names, so
        // JavaScript sees the same names as for GooglePayTokenInfo.
        reactTokenInfo.putString("paymentNetwork", MppPaymentNetwork.getPaymentNetwork(tokenInfo.getNetwork()).name());
        reactTokenInfo.putString("tokenState", GooglePayTokenState.getTokenState(tokenInfo.getTokenState()).name());
        reactTokenInfo.putString("dpanLastFour", tokenInfo.getDpanLastFour());
        reactTokenInfo.putString("fpanLastFour", tokenInfo.getFpanLastFour());
        reactTokenInfo.putString("issuerName", tokenInfo.getIssuerName());
        reactTokenInfo.putString("issuerTokenId", tokenInfo.getIssuerTokenId());
        reactTokenInfo.putString("portfolioName", tokenInfo.getPortfolioName());
        reactTokenInfo.putBoolean("isDefaultToken", tokenInfo.getIsDefaultToken());
        return reactTokenInfo;
    }

    static WritableArray tokenInfoListToReact(List<TokenInfo> tokenInfos) {
        WritableArray reactTokenInfoList = Arguments.createArray();
        for (TokenInfo tokenInfo : tokenInfos) {
            reactTokenInfoList.pushMap(tokenInfoToReact(tokenInfo));
        }
        return reactTokenInfoList;
    }

    static WritableMap samsungPayCardToReact(Card card) {
        WritableMap reactCardInfo = Arguments.createMap();
        reactCardInfo.putString("cardId", card.getCardId());
        reactCardInfo.putString("cardBrand", card.getCardBrand().name());
        reactCardInfo.putString("cardStatus", card.getCardStatus());
        // Card details sit in an optional Bundle; when it is null, only id, brand and status are
        // written. The Bundle keys (last4Fpan, last4Dpan, issuerName) differ in spelling from the
        // keys sent to JavaScript (last4FPan, last4DPan, cardIssuerName).
        Bundle cardInfo = card.getCardInfo();
        if(cardInfo != null) {
            reactCardInfo.putString("last4FPan", cardInfo.getString("last4Fpan"));
            reactCardInfo.putString("last4DPan", cardInfo.getString("last4Dpan"));
            reactCardInfo.putString("cardType", cardInfo.getString("cardType"));
            reactCardInfo.putString("cardIssuerName", cardInfo.getString("issuerName"));
        }
        return reactCardInfo;
    }
    //endregion

    static WritableArray mppMediaContentArrayToReact(MppMediaContent[] mppMediaContentArray) {
        WritableArray writableArray = Arguments.createArray();
        for (MppMediaContent mppMediaContent : mppMediaContentArray) {
            WritableMap writableMediaContent = Arguments.createMap();
            // type is sent as the enum name; data, width and height are copied as the SDK returns
            // them.
            writableMediaContent.putString("type", mppMediaContent.getType().name());
            writableMediaContent.putString("data", mppMediaContent.getData());
            writableMediaContent.putInt("width", mppMediaContent.getWidth());
            writableMediaContent.putInt("height", mppMediaContent.getHeight());
            writableArray.pushMap(writableMediaContent);
        }
        return writableArray;
    }

    static WritableArray pushMethodsToWritableArray(List<MppAvailablePushMethod> mppAvailablePushMethods) {
        WritableArray writableArray = Arguments.createArray();
        for (MppAvailablePushMethod pushMethod : mppAvailablePushMethods) {
            WritableMap writableMap = Arguments.createMap();
            // Each push method becomes a {type, uri} map, with type written as its enum name.
            writableMap.putString("type", pushMethod.getType().name());
            writableMap.putString("uri", pushMethod.getUri());
            writableArray.pushMap(writableMap);
        }
        return writableArray;
    }

    // Samsung Pay

    static Bundle reactMapToBundle(ReadableMap params) {
        // Copies only string, boolean and number entries; null, map and array values match no case
        // and are skipped. Every number becomes a double, so an input of 3 is stored as 3.0 and
        // has to be read back with getDouble.
        Bundle bundleParams = new Bundle();
        ReadableMapKeySetIterator iterator = params.keySetIterator();

        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            ReadableType type = params.getType(key);

            switch (type) {
                case String:
                    bundleParams.putString(key, params.getString(key));
                    break;
                case Boolean:
                    bundleParams.putBoolean(key, params.getBoolean(key));
                    break;
                case Number:
                    bundleParams.putDouble(key, params.getDouble(key));
                    break;
            }
        }

        return bundleParams;
    }

    // activation results
    static MeaPushProvisioning.SamsungPay.ActivationResult reactToSamsungActivationResult(String activationResult) {
        // Matching is exact and case-sensitive; any other string, such as "canceled" or "Failure",
        // maps to CANCELED.
        switch (activationResult) {
            case "failure":
                return MeaPushProvisioning.SamsungPay.ActivationResult.FAILURE;
            case "appNotReady":
                return MeaPushProvisioning.SamsungPay.ActivationResult.APP_NOT_READY;
            case "declined":
                return MeaPushProvisioning.SamsungPay.ActivationResult.DECLINED;
            default:
                return MeaPushProvisioning.SamsungPay.ActivationResult.CANCELED;
        }
    }

    /**
     * The Google Pay mapping has no appNotReady case, so "appNotReady" falls through to CANCELED
     * here, unlike the Samsung Pay version.
     */
    static MeaPushProvisioning.GooglePay.ActivationResult reactToGoogleActivationResult(String activationResult) {
        switch (activationResult) {
            case "failure":
                return MeaPushProvisioning.GooglePay.ActivationResult.FAILURE;
            case "declined":
                return MeaPushProvisioning.GooglePay.ActivationResult.DECLINED;
            default:
                return MeaPushProvisioning.GooglePay.ActivationResult.CANCELED;
        }
    }
}
