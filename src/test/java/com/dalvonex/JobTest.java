/*
 * Base for every module test: each test gets a new ReactHost, where the SDK is initialized with
 * the mpp_config config before the test body and which is closed after it. call, map and array
 * forward to the host and cast the promise's value. secret and encryptedPan build the two card
 * data maps the modules accept, and the assert helpers check how a promise settled and what
 * reached the log.
 */
package com.dalvonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Each job's test runs in a new host, on a freshly initialized SDK. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    /**
     * Card ids whose last four digits, 1234 and 5678, the tests expect back from pushes and
     * lookups.
     */
    static final String MASTERCARD = "5100000000001234";
    static final String VISA = "4000000000005678";

    ReactHost host;

    @Before
    public void startHost() throws Exception {
        host = new ReactHost();
        // Initialization must resolve null here, or every test of a subclass fails before its body
        // runs.
        assertResolvesNull(call("Mpp", "initializeWithConfig", "mpp_config"));
    }

    @After
    public void stopHost() {
        // Closing releases the host's static mock of Arguments; Mockito refuses a second static
        // mock of the same class on a thread while the first is open, so the next test's host
        // depends on this.
        host.close();
    }

    ReactHost.Settled call(String module, String method, Object... args) throws Exception {
        return host.call(module, method, args);
    }

    /**
     * A rejected promise leaves value null, so map answers null rather than failing the cast.
     */
    ReadableMap map(String module, String method, Object... args) throws Exception {
        return (ReadableMap) call(module, method, args).value;
    }

    ReadableArray array(String module, String method, Object... args) throws Exception {
        return (ReadableArray) call(module, method, args).value;
    }

    static JavaOnlyMap secret(String cardId) {
        return JavaOnlyMap.of("type", "SECRET", "cardId", cardId, "cardSecret", "secret");
    }

    static JavaOnlyMap encryptedPan(String encryptedCardData) {
        return JavaOnlyMap.of("type", "ENCRYPTED_PAN", "encryptedCardData", encryptedCardData,
                "publicKeyFingerprint", "fingerprint", "encryptedKey", "key", "initialVector", "vector");
    }

    static void assertResolvesNull(ReactHost.Settled promise) {
        // The promise's description becomes the failure message, so a rejection shows its code and
        // message.
        assertTrue(promise.toString(), promise.settled && !promise.rejected());
        assertNull(promise.value);
    }

    static void assertNotLogged(String text) {
        // Searches every message Robolectric captured so far, under any tag.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(text)));
    }

    /** The error's name as the code, its message, and the error map with both. */
    static void assertRejects(String code, ReactHost.Settled promise) {
        // The code and userInfo's name must both equal the expected code, and userInfo's message
        // must match the promise's message.
        assertEquals(code, promise.code);
        assertEquals(code, promise.userInfo.getString("name"));
        assertEquals(promise.message, promise.userInfo.getString("message"));
    }
}
