/*
 * Tests how MppActivityEventListener routes activity results. Results under a request code that
 * promises wait on go to those promises, and other results go on to the SDK; the outcome is read
 * from the listener's last log line. The second test uses a listener on its own with mocked
 * promises to check that each code's promises resolve once.
 */
package com.dalvonex;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoMoreInteractions;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.facebook.react.bridge.Promise;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

public class MppActivityEventListenerTest extends JobTest {
    /**
     * The latest message logged under the listener's tag.
     */
    private static String lastLog() {
        return ShadowLog.getLogsForTag("MppActivityEventListener").get(ShadowLog.getLogsForTag("MppActivityEventListener").size() - 1).msg;
    }

    @Test
    public void givesTheSdkAResultThatNoPromiseWaitsFor() throws Exception {
        ShadowActivity activity = shadowOf(host.activity);
        call("GooglePay", "setAsDefaultPaymentApplication", 5);
        ShadowActivity.IntentForResult started = activity.getNextStartedActivityForResult();
        // The first result under code 5 resolves the promise waiting on it.
        activity.receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals("onActivityResult() successfully handled by resolveActivityResultPromises()", lastLog());
        // The same code again finds no promise left, so the result goes to the SDK, which reports
        // it handled.
        activity.receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals("onActivityResult() data successfully handled by MPP SDK", lastLog());
        // Code 6 was never requested, and the SDK does not handle it either.
        host.context.onActivityResult(host.activity, 6, Activity.RESULT_OK, null);
        assertEquals("onActivityResult() data was not handled by MPP SDK", lastLog());
    }

    @Test
    public void resolvesEveryPromiseUnderOneCodeOnce() {
        MppActivityEventListener listener = new MppActivityEventListener();
        Promise first = mock(Promise.class);
        Promise second = mock(Promise.class);
        Promise other = mock(Promise.class);
        listener.addActivityResultPromise(3, first);
        listener.addActivityResultPromise(3, second);
        listener.addActivityResultPromise(4, other);
        // Both promises under code 3 resolve false on the cancelled result, and the later
        // RESULT_OK under code 3 reaches neither. RESULT_FIRST_USER under code 4 also resolves
        // false, since only RESULT_OK gives true.
        listener.onActivityResult(host.activity, 3, Activity.RESULT_CANCELED, null);
        listener.onActivityResult(host.activity, 3, Activity.RESULT_OK, null);
        listener.onActivityResult(host.activity, 4, Activity.RESULT_FIRST_USER, null);
        verify(first).resolve(false);
        verify(second).resolve(false);
        verify(other).resolve(false);
        verifyNoMoreInteractions(first, second, other);
    }
}
