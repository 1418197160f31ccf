/*
 * Tests the Mpp module on the initialized SDK: initialization state, token requestors by name and
 * by encrypted PAN, tokenization receipts, media assets, sending the user to a token requestor,
 * and reading a token reference from JSON. Bad input rejects as INVALID_INPUT in each of these
 * that checks it.
 */
package com.dalvonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;

public class MppModuleTest extends JobTest {
    @Test
    public void initializesWithAConfigName() throws Exception {
        assertEquals(true, call("Mpp", "isInitialized").value);
        // An empty config name rejects, with the code itself set to the failure message text.
        assertEquals("MPP initialization failed.", call("Mpp", "initializeWithConfig", "").code);
    }

    @Test
    public void getsATokenRequestorForEachNameAndForAnEncryptedPan() throws Exception {
        // One requestor is answered per name, in the order given, each with its own id.
        ReadableArray requestors = array("Mpp", "getTokenRequestors", JavaOnlyArray.of("Wallet A", "Wallet B"));
        assertEquals(2, requestors.size());
        assertEquals("Wallet B", requestors.getMap(1).getString("name"));
        assertNotEquals(requestors.getMap(0).getString("tokenRequestorId"), requestors.getMap(1).getString("tokenRequestorId"));
        ReadableMap forPan = array("Mpp", "getTokenRequestorsWithEncryptedPan", VISA, "fingerprint", "key", "vector").getMap(0);
        // The requestor for an encrypted PAN carries nine fields, none of them null.
        assertEquals(9, forPan.toHashMap().size());
        assertTrue(forPan.toHashMap().values().stream().allMatch(value -> value != null));
        // A list holding only an empty name rejects rather than answering an empty requestor.
        assertRejects("INVALID_INPUT", call("Mpp", "getTokenRequestors", JavaOnlyArray.of("")));
    }

    @Test
    public void getsATokenizationReceiptForTheRequestorAndCard() throws Exception {
        ReadableMap receipt = map("Mpp", "getTokenizationReceipt", "TR1", secret(MASTERCARD));
        // Receipts differ per card for the same requestor id.
        assertNotEquals(receipt.getString("receipt"), map("Mpp", "getTokenizationReceipt", "TR1", secret(VISA)).getString("receipt"));
        ReadableMap pushMethod = receipt.getArray("availablePushMethods").getMap(0);
        assertEquals("ANDROID", pushMethod.getString("type"));
        // The first push method is ANDROID, with a URI that includes the requestor id.
        assertTrue(pushMethod.getString("uri").contains("TR1"));
        // The receipt itself must not be logged.
        assertNotLogged(receipt.getString("receipt"));
        // A card data type other than SECRET or ENCRYPTED_PAN rejects as INVALID_INPUT.
        assertRejects("INVALID_INPUT", call("Mpp", "getTokenizationReceipt", "TR1", JavaOnlyMap.of("type", "PLAIN", "cardId", MASTERCARD)));
    }

    @Test
    public void getsTheMediaAssetOfAnId() throws Exception {
        // getAsset answers an array whose first entry is an SVG with positive size; another id
        // gives other data.
        ReadableMap asset = array("Mpp", "getAsset", "asset-1").getMap(0);
        assertEquals("SVG", asset.getString("type"));
        assertTrue(asset.getInt("width") > 0 && asset.getInt("height") > 0);
        assertNotEquals(asset.getString("data"), array("Mpp", "getAsset", "asset-2").getMap(0).getString("data"));
        assertRejects("INVALID_INPUT", call("Mpp", "getAsset", ""));
    }

    @Test
    public void sendsTheUserToTheTokenRequestorAndReadsTheTokenReference() throws Exception {
        assertResolvesNull(call("Mpp", "sendUserToTokenRequestor", "TR1", "card-1", "1234", "asset-1", true, false));
        Intent started = shadowOf(host.activity).getNextStartedActivity();
        // The started activity carries the first two arguments as the tokenRequestorId and cardId
        // extras.
        assertEquals("TR1", started.getStringExtra("tokenRequestorId"));
        assertEquals("card-1", started.getStringExtra("cardId"));
        // Resolves the tokenUniqueReference field of the JSON string.
        assertEquals("token-1", call("Mpp", "getTokenUniqueReference", "{\"tokenUniqueReference\":\"token-1\"}").value);
    }
}
