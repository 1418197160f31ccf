/*
 * Checks the IssuerPay module against apps that resolve the issuer-pay intent action in
 * Robolectric's package manager. With none registered it reports no push; with two it counts them
 * and names them in registration order. Pushing a card starts the chosen app and records a token
 * for that app only.
 */
package com.dalvonex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.ReadableArray;

import org.junit.Test;

public class IssuerPayModuleTest extends JobTest {
    @Test
    public void pushesCardsToTheIssuerPayAppsOnTheDevice() throws Exception {
        assertEquals(false, call("IssuerPay", "isPushAvailable").value);
        // Each app is registered as a resolve for the same action, so both show up when the module
        // queries it.
        for (String app : new String[]{"com.bank.a", "com.bank.b"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = app;
            info.activityInfo.name = app + ".PushActivity";
            shadowOf(host.context.getPackageManager()).addResolveInfoForIntent(new Intent("com.meawallet.mpp.action.ISSUER_PAY"), info);
        }
        assertEquals(true, call("IssuerPay", "isPushAvailable").value);
        assertEquals(2, call("IssuerPay", "getPushAppsCount").value);
        assertEquals(JavaOnlyArray.of("com.bank.a", "com.bank.b"), call("IssuerPay", "getPushApps").value);

        assertResolvesNull(call("IssuerPay", "pushCard", "com.bank.a", secret(MASTERCARD)));
        Intent started = shadowOf(host.activity).getNextStartedActivity();
        assertEquals("com.bank.a", started.getPackage());
        // The started intent is aimed at the chosen package and carries the card id as an extra.
        assertEquals(MASTERCARD, started.getStringExtra("cardId"));
        assertResolvesNull(call("IssuerPay", "pushCard", "com.bank.a", encryptedPan(VISA)));
        ReadableArray tokens = array("IssuerPay", "getRegisteredTokens", "com.bank.a");
        assertEquals(2, tokens.size());
        // Tokens keep push order: the second, from encrypted data, is at index 1 with its suffix.
        assertEquals(VISA, tokens.getMap(1).getString("cardId"));
        assertEquals("5678", tokens.getMap(1).getString("accountPanSuffix"));
        assertEquals(0, array("IssuerPay", "getRegisteredTokens", "com.bank.b").size());
        // A package that is not a registered app rejects as NOT_FOUND for both push and token
        // lookup.
        assertRejects("NOT_FOUND", call("IssuerPay", "pushCard", "com.bank.c", secret(MASTERCARD)));
        assertRejects("NOT_FOUND", call("IssuerPay", "getRegisteredTokens", "com.bank.c"));
    }
}
