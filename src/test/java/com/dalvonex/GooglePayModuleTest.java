/*
 * Drives the GooglePay and SamsungPay modules through JobTest's host on an initialized SDK. It
 * covers pushing cards, wallet lookups, acting on a token, activation from the app, token data,
 * default payment app and wallet install checks, and event emission. The push and token helpers
 * wrap the two calls most tests repeat: pushCard answers the new token id, and checkWalletForToken
 * reads the token's current state. Tokens pushed within one test stay in the wallet the test sees,
 * so later lookups and counts depend on the pushes before them.
 */
package com.dalvonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.nfc.cardemulation.CardEmulation;
import android.provider.Settings;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

public class GooglePayModuleTest extends JobTest {
    /**
     * Address map sent with every push; its holder name is later checked to stay out of the logs.
     */
    private static final JavaOnlyMap ADDRESS = JavaOnlyMap.of("name", "Card Holder", "countryCode", "LV");

    /**
     * Pushes under provider "provider" with ADDRESS and keeps only the token id from the result
     * map.
     */
    private String push(JavaOnlyMap cardData) throws Exception {
        return map("GooglePay", "pushCard", cardData, "provider", ADDRESS).getString("tokenId");
    }

    /**
     * Reads a token back as a MASTERCARD one; used after each action to see its new state or
     * default flag.
     */
    private ReadableMap token(String tokenId) throws Exception {
        return map("GooglePay", "checkWalletForToken", "MASTERCARD", tokenId);
    }

    /**
     * Token info in the state a fresh push reports, in the form tokenize and the dialog methods
     * take; the state and default flag are sent as written here, not as the token currently is.
     */
    private static JavaOnlyMap tokenInfo(String tokenId) {
        return JavaOnlyMap.of("tokenId", tokenId, "tokenState", "TOKEN_STATE_NEEDS_IDENTITY_VERIFICATION",
                "paymentNetwork", "MASTERCARD", "isSelectedAsDefault", false);
    }

    @Test
    public void pushesACard() throws Exception {
        // The card comes by secret here and by encrypted data below; each must report its network
        // and last four digits, 1234 from the MASTERCARD id and 5678 from the VISA data.
        ReadableMap pushed = map("GooglePay", "pushCard", secret(MASTERCARD), "provider", ADDRESS);
        assertEquals("1234", pushed.getString("cardLastFourDigits"));
        assertEquals("MASTERCARD", pushed.getString("cardNetwork"));
        assertNotNull(pushed.getString("tokenId"));
        pushed = map("GooglePay", "pushCard", encryptedPan(VISA), "provider", ADDRESS);
        assertEquals("5678", pushed.getString("cardLastFourDigits"));
        assertEquals("VISA", pushed.getString("cardNetwork"));
        // Neither the card secret nor the holder name may appear in any message Robolectric's log
        // captured during the test.
        assertNotLogged("secret");
        assertNotLogged("Card Holder");
        // A SECRET card map with neither card id nor secret rejects as INVALID_INPUT.
        assertRejects("INVALID_INPUT", call("GooglePay", "pushCard", JavaOnlyMap.of("type", "SECRET"), "provider", ADDRESS));
    }

    @Test
    public void looksUpTheWallet() throws Exception {
        String mastercard = push(secret(MASTERCARD));
        String visa = push(encryptedPan(VISA));
        // Lookup by card data finds the token pushed for that card, still in the state a push
        // leaves it.
        ReadableMap found = map("GooglePay", "checkWalletForCardToken", secret(MASTERCARD));
        assertEquals(mastercard, found.getString("tokenId"));
        assertEquals("TOKEN_STATE_NEEDS_IDENTITY_VERIFICATION", found.getString("tokenState"));
        assertEquals("VISA", map("GooglePay", "checkWalletForToken", "VISA", visa).getString("paymentNetwork"));
        // Suffix lookup answers an array; the VISA token pushed above is its first entry, under
        // issuerTokenId rather than tokenId.
        assertEquals(visa, array("GooglePay", "checkWalletForCardSuffix", "5678").getMap(0).getString("issuerTokenId"));
        // Both pushes in this test are registered, so the count is exactly 2.
        assertEquals(2, array("GooglePay", "getRegisteredTokens").size());
        assertNotLogged("secret");
        // Only the pushed network counts: suffix 1234 is tokenized for MASTERCARD but not for
        // VISA.
        assertEquals(true, call("GooglePay", "isTokenized", "1234", "account", "MASTERCARD").value);
        assertEquals(false, call("GooglePay", "isTokenized", "1234", "account", "VISA").value);
        // An unknown token id rejects as NOT_FOUND rather than resolving null.
        assertRejects("NOT_FOUND", call("GooglePay", "checkWalletForToken", "VISA", "unknown"));
    }

    @Test
    public void actsOnAToken() throws Exception {
        String tokenId = push(secret(MASTERCARD));
        // Tokenizing with a code moves the token from needing identity verification to active.
        assertResolvesNull(call("GooglePay", "tokenize", tokenInfo(tokenId), "code"));
        assertEquals("TOKEN_STATE_ACTIVE", token(tokenId).getString("tokenState"));
        // The select dialog makes the token the default, which the next lookup reports.
        assertResolvesNull(call("GooglePay", "requestTokenSelectDialog", tokenInfo(tokenId)));
        assertTrue(token(tokenId).getBoolean("isSelectedAsDefault"));
        assertResolvesNull(call("GooglePay", "viewToken", tokenId, "MASTERCARD"));
        // viewToken starts an activity from the application whose data URI carries the token id as
        // its scheme-specific part.
        assertEquals(tokenId, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().getSchemeSpecificPart());
        // After the delete dialog the wallet is empty, so tokenizing the same id rejects as
        // NOT_FOUND.
        assertResolvesNull(call("GooglePay", "requestTokenDeleteDialog", tokenInfo(tokenId)));
        assertEquals(0, array("GooglePay", "getRegisteredTokens").size());
        assertRejects("NOT_FOUND", call("GooglePay", "tokenize", tokenInfo(tokenId), "code"));
    }

    @Test
    public void activatesFromTheApp() throws Exception {
        // Codes differ per card; activate then finishes the host activity with RESULT_OK and that
        // code in the result intent.
        String code = (String) call("GooglePay", "getActivationCodeInternal", secret(MASTERCARD), "provider", null).value;
        assertNotEquals(code, call("GooglePay", "getActivationCodeInternal", secret(VISA), "provider", null).value);
        ShadowActivity activity = shadowOf(host.activity);
        assertResolvesNull(call("GooglePay", "activate", code));
        assertEquals(Activity.RESULT_OK, activity.getResultCode());
        assertEquals(code, activity.getResultIntent().getStringExtra("activationCode"));
        assertTrue(host.activity.isFinishing());
        // Declining replaces the activity's result with RESULT_CANCELED and a DECLINED activation
        // result.
        assertResolvesNull(call("GooglePay", "declineActivation", "declined"));
        assertEquals(Activity.RESULT_CANCELED, activity.getResultCode());
        assertEquals("DECLINED", activity.getResultIntent().getStringExtra("activationResult"));

        String tokenId = push(secret(MASTERCARD));
        // getTokenInfo parses a JSON string, and its tokenUniqueReference comes back as
        // issuerTokenId.
        ReadableMap info = map("GooglePay", "getTokenInfo", "{\"tokenUniqueReference\":\"" + tokenId + "\"}");
        assertEquals(tokenId, info.getString("issuerTokenId"));
        // Activating with token info both activates the token in the wallet and sets RESULT_OK on
        // the activity.
        assertResolvesNull(call("GooglePay", "activateWithTokenInfo", JavaOnlyMap.of("issuerTokenId", tokenId, "paymentNetwork", "MASTERCARD")));
        assertEquals("TOKEN_STATE_ACTIVE", token(tokenId).getString("tokenState"));
        assertEquals(Activity.RESULT_OK, activity.getResultCode());
        // Even after the host is destroyed, activating by token reference must still resolve null.
        host.context.onHostDestroy();
        assertResolvesNull(call("GooglePay", "activateWithTokenUniqueReference", tokenId, "MASTERCARD"));
    }

    @Test
    public void getsTheTokenData() throws Exception {
        String tokenId = push(secret(MASTERCARD));
        // getTokens for a card lists the ids of tokens already in the wallet for it, with the
        // card's network and last four digits.
        ReadableMap tokens = map("GooglePay", "getTokens", secret(MASTERCARD), "provider", null);
        assertEquals("MASTERCARD", tokens.getString("paymentNetwork"));
        assertEquals("1234", tokens.getString("lastFourDigits"));
        assertEquals(JavaOnlyArray.of(tokenId), tokens.getArray("tokens"));
        // The billing address goes in as a JSON string; its address1 and countryCode come back
        // renamed line1 and country.
        ReadableMap data = map("GooglePay", "getTokenizationData", secret(MASTERCARD), "provider", "{\"address1\":\"Main 1\",\"countryCode\":\"LV\"}");
        assertNotNull(data.getString("opaquePaymentCard"));
        assertEquals("Main 1", data.getMap("billingAddress").getString("line1"));
        assertEquals("LV", data.getMap("billingAddress").getString("country"));
        assertEquals(JavaOnlyArray.of(tokenId), data.getArray("tokens"));
    }

    @Test
    public void followsTheDefaultPaymentAppAndTheWalletOnTheDevice() throws Exception {
        // Each row pairs a module name with the package its wallet app must have; both modules run
        // the same checks.
        String[][] wallets = {{"GooglePay", "com.google.android.apps.walletnfcrel"}, {"SamsungPay", "com.samsung.android.spay"}};
        ShadowActivity activity = shadowOf(host.activity);
        for (String[] wallet : wallets) {
            // With no default set and no wallet installed, both checks answer false.
            assertEquals(false, call(wallet[0], "isDefaultPaymentApplication").value);
            assertEquals(false, call(wallet[0], "isWalletAvailable").value);
            // Before the wallet is installed, this opens the store's details page for that
            // package.
            call(wallet[0], "sendUserTo" + wallet[0]);
            assertEquals("market://details?id=" + wallet[1], activity.getNextStartedActivity().getDataString());
            PackageInfo walletApp = new PackageInfo();
            walletApp.packageName = wallet[1];
            // Installing a package of that name in Robolectric's package manager is enough to make
            // the wallet available.
            shadowOf(host.context.getPackageManager()).installPackage(walletApp);
            assertEquals(true, call(wallet[0], "isWalletAvailable").value);

            // The number passed becomes the request code of the started ACTION_CHANGE_DEFAULT
            // activity. The promise waits until the result comes back through the host activity,
            // then resolves true for RESULT_OK.
            ReactHost.Settled promise = call(wallet[0], "setAsDefaultPaymentApplication", 7);
            ShadowActivity.IntentForResult started = activity.getNextStartedActivityForResult();
            assertEquals(CardEmulation.ACTION_CHANGE_DEFAULT, started.intent.getAction());
            assertEquals(7, started.requestCode);
            activity.receiveResult(started.intent, Activity.RESULT_OK, null);
            assertEquals(true, promise.value);
            // A cancelled result resolves false instead of rejecting.
            promise = call(wallet[0], "setAsDefaultPaymentApplication", 8);
            activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
            assertEquals(false, promise.value);
        }
        // Pointing the secure setting at a component in the app's own package makes both modules
        // report the app as default.
        Settings.Secure.putString(host.context.getContentResolver(), "nfc_payment_default_component", host.context.getPackageName() + "/.PaymentService");
        assertEquals(true, call("GooglePay", "isDefaultPaymentApplication").value);
        assertEquals(true, call("SamsungPay", "isDefaultPaymentApplication").value);
        host.context.onHostDestroy();
        // After the host is destroyed, the request rejects instead of staying pending.
        assertTrue(call("SamsungPay", "setAsDefaultPaymentApplication", 9).rejected());
    }

    @Test
    public void emitsWalletChangesUntilEveryListenerIsRemoved() throws Exception {
        // Two listeners for the same event still give one event per push, with no params, so only
        // the name is recorded.
        call("GooglePay", "addListener", "GooglePayDataChanged");
        call("GooglePay", "addListener", "GooglePayDataChanged");
        push(secret(MASTERCARD));
        assertEquals(List.of("GooglePayDataChanged"), host.events);
        // Removing one leaves a listener, so the next push adds a second event; removing the last
        // stops emission.
        call("GooglePay", "removeListeners", 1);
        push(encryptedPan(VISA));
        assertEquals(2, host.events.size());
        call("GooglePay", "removeListeners", 1);
        push(secret(VISA));
        assertEquals(2, host.events.size());
    }
}
