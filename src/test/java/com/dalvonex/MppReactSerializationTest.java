/*
 * Calls MppReactSerialization's static converters directly, between React's Java-only maps and the
 * SDK's types. Reading card data answers null for a missing secret, a null vector or a lowercase
 * type. Unknown network and token state strings fall back to the NOT_FOUND values, and activation
 * result strings map per wallet. A map copies to a Bundle only its strings, booleans and numbers,
 * and an SDK error becomes a map with its name and message.
 */
package com.dalvonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.meawallet.mpp.GooglePayTokenState;
import com.meawallet.mpp.MeaPushProvisioning;
import com.meawallet.mpp.MppCardDataParameters;
import com.meawallet.mpp.MppError;
import com.meawallet.mpp.MppPaymentNetwork;

import org.junit.Test;

public class MppReactSerializationTest extends JobTest {
    @Test
    public void readsCardDataOfEachTypeAndNothingElse() {
        MppCardDataParameters card = MppReactSerialization.reactToMppCardDataParameters(secret(MASTERCARD));
        assertEquals(MppCardDataParameters.CardDataType.SECRET, card.getType());
        assertEquals("secret", card.getCardSecret());
        card = MppReactSerialization.reactToMppCardDataParameters(encryptedPan(VISA));
        assertEquals(MppCardDataParameters.CardDataType.ENCRYPTED_PAN, card.getType());
        assertEquals("vector", card.getInitialVector());
        // Without cardSecret, SECRET data answers null rather than data with a null secret.
        assertNull(MppReactSerialization.reactToMppCardDataParameters(JavaOnlyMap.of("type", "SECRET", "cardId", MASTERCARD)));
        JavaOnlyMap noVector = encryptedPan(VISA);
        // An explicit null is treated like a missing value.
        noVector.putNull("initialVector");
        assertNull(MppReactSerialization.reactToMppCardDataParameters(noVector));
        // Type names match case-sensitively, so a lowercase secret answers null.
        assertNull(MppReactSerialization.reactToMppCardDataParameters(JavaOnlyMap.of("type", "secret", "cardId", MASTERCARD, "cardSecret", "s")));
    }

    @Test
    public void fallsBackToNotFoundForUnknownNetworksAndTokenStates() {
        assertEquals(MppPaymentNetwork.VISA, MppReactSerialization.getPaymentNetwork("VISA"));
        assertEquals(MppPaymentNetwork.CARD_NETWORK_NOT_FOUND, MppReactSerialization.getPaymentNetwork(null));
        // A null network maps to CARD_NETWORK_NOT_FOUND in both directions.
        assertEquals("CARD_NETWORK_NOT_FOUND", MppReactSerialization.mppPaymentNetworkToReact(null));
        assertEquals(GooglePayTokenState.TOKEN_STATE_NOT_FOUND, MppReactSerialization.getGooglePayTokenState("TOKEN_STATE_LOST"));
        // Converting a whole token info map applies the same fallback to its state.
        assertEquals(GooglePayTokenState.TOKEN_STATE_NOT_FOUND, MppReactSerialization.reactToGooglePayTokenInfo(JavaOnlyMap.of(
                "tokenId", "t", "tokenState", "TOKEN_STATE_LOST", "paymentNetwork", "AMEX", "isSelectedAsDefault", true)).getTokenState());
    }

    @Test
    public void mapsActivationResultsForEachWallet() {
        assertEquals(MeaPushProvisioning.SamsungPay.ActivationResult.APP_NOT_READY, MppReactSerialization.reactToSamsungActivationResult("appNotReady"));
        assertEquals(MeaPushProvisioning.SamsungPay.ActivationResult.FAILURE, MppReactSerialization.reactToSamsungActivationResult("failure"));
        // An unknown SamsungPay result string falls back to CANCELED.
        assertEquals(MeaPushProvisioning.SamsungPay.ActivationResult.CANCELED, MppReactSerialization.reactToSamsungActivationResult("other"));
        // appNotReady maps to APP_NOT_READY only for SamsungPay; the GooglePay mapping gives
        // CANCELED for it.
        assertEquals(MeaPushProvisioning.GooglePay.ActivationResult.CANCELED, MppReactSerialization.reactToGoogleActivationResult("appNotReady"));
        assertEquals(MeaPushProvisioning.GooglePay.ActivationResult.FAILURE, MppReactSerialization.reactToGoogleActivationResult("failure"));
    }

    @Test
    public void copiesStringsBooleansAndNumbersToABundle() {
        Bundle bundle = MppReactSerialization.reactMapToBundle(JavaOnlyMap.of(
                "otp", "123456", "sms", true, "attempts", 5, "nested", JavaOnlyMap.of(), "none", null));
        assertEquals("123456", bundle.getString("otp"));
        assertEquals(true, bundle.getBoolean("sms"));
        // Numbers are stored as doubles, so the integer 5 reads back as 5.0.
        assertEquals(5.0, bundle.getDouble("attempts"), 0);
        // The nested map and the null are skipped, leaving only the three scalar entries.
        assertEquals(3, bundle.size());
    }

    @Test
    public void putsTheErrorsMessageUnderMessage() {
        ReadableMap error = MppReactSerialization.mppErrorToReact(new MppError(7, "NAME", "the message", "trace", 1, 2));
        assertEquals("the message", error.getString("message"));
        assertEquals("NAME", error.getString("name"));
        // A null error converts to an empty map rather than null.
        assertFalse(MppReactSerialization.mppErrorToReact(null).keySetIterator().hasNextKey());
    }
}
