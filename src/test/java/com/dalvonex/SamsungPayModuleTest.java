package com.dalvonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

public class SamsungPayModuleTest extends JobTest {
    private static final String SAMSUNG_PAY = "com.samsung.android.spay";

    private String push(JavaOnlyMap cardData) throws Exception {
        return map("SamsungPay", "pushCard", cardData).getString("tokenId");
    }

    @Test
    public void setsUpSamsungPay() throws Exception {
        // Nothing is installed yet, so the package lookup throws NameNotFoundException and the
        // status is NOT_SUPPORTED.
        assertEquals("NOT_SUPPORTED", call("SamsungPay", "getStatus").value);
        PackageInfo samsungPay = new PackageInfo();
        samsungPay.packageName = SAMSUNG_PAY;
        shadowOf(host.context.getPackageManager()).installPackage(samsungPay);
        // Installed but with no service id and no activation, so NOT_READY; READY needs both.
        assertEquals("NOT_READY", call("SamsungPay", "getStatus").value);
        assertResolvesNull(call("SamsungPay", "setServiceId", "service-1"));
        // activatePay records activation as soon as it opens Samsung Pay, so the status can be
        // READY right after it.
        assertResolvesNull(call("SamsungPay", "activatePay"));
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        // Draining this started activity matters: the check on update's intent below reads the
        // next one, which would otherwise be this one.
        assertNotNull(application.getNextStartedActivity());
        assertEquals("READY", call("SamsungPay", "getStatus").value);
        assertResolvesNull(call("SamsungPay", "update"));
        // update always opens the store page, whether or not a launcher exists.
        assertEquals("market://details?id=" + SAMSUNG_PAY, application.getNextStartedActivity().getDataString());
        // getWalletInfo reads its device id from ANDROID_ID, so the value is planted first.
        Settings.Secure.putString(host.context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        assertEquals("device-1", map("SamsungPay", "getWalletInfo").getString("deviceId"));
        assertRejects("INVALID_INPUT", call("SamsungPay", "setServiceId", ""));
    }

    @Test
    public void pushesCardsAndLooksThemUp() throws Exception {
        // Mastercard is pushed first, so it comes first in getRegisteredTokens, which keeps
        // insertion order.
        String mastercard = push(secret(MASTERCARD));
        String visa = push(encryptedPan(VISA));
        assertEquals("VISA", map("SamsungPay", "checkWalletForToken", visa).getString("paymentNetwork"));
        // Lookup by card data matches on the card reference, so the same secret finds the token
        // pushed above.
        assertEquals(mastercard, map("SamsungPay", "checkWalletForCardToken", secret(MASTERCARD)).getString("tokenId"));
        // Suffix lookup compares the card's own last four, not the token's, so the expectation
        // holds only if the VISA card ends in 5678.
        assertEquals(visa, array("SamsungPay", "checkWalletForCardSuffix", "5678").getMap(0).getString("tokenId"));
        ReadableMap card = array("SamsungPay", "getRegisteredTokens").getMap(0);
        assertEquals(mastercard, card.getString("cardId"));
        assertEquals("MASTERCARD", card.getString("cardBrand"));
        // Nothing has been activated in this test, so the token state is PENDING.
        assertEquals("PENDING", card.getString("cardStatus"));
        assertEquals("1234", card.getString("last4FPan"));
        // The token's last four come from the token id's hash modulo 10000, zero-padded, so only
        // presence is checked.
        assertNotNull(card.getString("last4DPan"));
        assertEquals("PAYMENT", card.getString("cardType"));
        assertTrue(card.hasKey("cardIssuerName"));
        // An id not in the wallet makes the lookup throw NOT_FOUND.
        assertRejects("NOT_FOUND", call("SamsungPay", "checkWalletForToken", "unknown"));
        // A type with no card data fails input checks before anything is pushed.
        assertRejects("INVALID_INPUT", call("SamsungPay", "pushCard", JavaOnlyMap.of("type", "ENCRYPTED_PAN")));
    }

    @Test
    public void verifiesAndActivatesACard() throws Exception {
        // The activation code depends only on the card reference, so it can be taken before the
        // push and still match the pushed card.
        String code = (String) call("SamsungPay", "getActivationCodeInternal", secret(MASTERCARD), "account", "device").value;
        String mastercard = push(secret(MASTERCARD));
        // The OTP's value is not checked; verifying any known card activates it.
        assertResolvesNull(call("SamsungPay", "verifyCardIdv", mastercard, "otp", JavaOnlyMap.of("otp", "123456")));
        assertEquals("ACTIVE", map("SamsungPay", "checkWalletForToken", mastercard).getString("tokenState"));
        // The shadow is taken once; each later result check sees whatever result was set last.
        ShadowActivity activity = shadowOf(host.activity);
        assertResolvesNull(call("SamsungPay", "activate", code));
        assertEquals(code, activity.getResultIntent().getStringExtra("activationCode"));
        // Declining replaces the OK result set by activate with RESULT_CANCELED.
        assertResolvesNull(call("SamsungPay", "declineActivation", "appNotReady"));
        assertEquals(Activity.RESULT_CANCELED, activity.getResultCode());
        assertEquals("APP_NOT_READY", activity.getResultIntent().getStringExtra("activationResult"));
        assertEquals(mastercard, map("SamsungPay", "getCard", "{\"tokenUniqueReference\":\"" + mastercard + "\"}").getString("cardId"));

        String visa = push(encryptedPan(VISA));
        assertResolvesNull(call("SamsungPay", "activateWithCard", JavaOnlyMap.of("cardId", visa, "cardBrand", "VISA")));
        assertEquals("ACTIVE", map("SamsungPay", "checkWalletForToken", visa).getString("tokenState"));
        // activateWithCard finishes the host activity with RESULT_OK, replacing the canceled
        // result from above.
        assertEquals(Activity.RESULT_OK, activity.getResultCode());
        assertRejects("NOT_FOUND", call("SamsungPay", "verifyCardIdv", "unknown", "otp", JavaOnlyMap.of()));
        // After the host is destroyed, activateWithCard is still expected to resolve rather than
        // reject.
        host.context.onHostDestroy();
        assertResolvesNull(call("SamsungPay", "activateWithCard", JavaOnlyMap.of("cardId", mastercard, "cardBrand", "MASTERCARD")));
    }

    @Test
    public void getsTheTokenData() throws Exception {
        String tokenId = push(secret(MASTERCARD));
        ReadableMap tokens = map("SamsungPay", "getTokens", secret(MASTERCARD), "account", "device");
        assertEquals("1234", tokens.getString("lastFourDigits"));
        // One token per card reference, so the list holds just the id pushed above.
        assertEquals(JavaOnlyArray.of(tokenId), tokens.getArray("tokens"));
        ReadableMap data = map("SamsungPay", "getTokenizationData", secret(MASTERCARD), "account", "device");
        assertNotNull(data.getString("opaquePaymentCard"));
        assertEquals("MASTERCARD", data.getString("paymentNetwork"));
        // The Samsung Pay path always passes a null billing address.
        assertNull(data.getMap("billingAddress"));
        assertEquals(JavaOnlyArray.of(tokenId), data.getArray("tokens"));
    }
}
