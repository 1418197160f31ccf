/*
 * Routes each Android activity result either to React Native promises waiting on its request code
 * or, when none are waiting, to the MPP SDK's Google Pay handler. Callers register a promise with
 * addActivityResultPromise before the activity is launched. onActivityResult then removes all
 * promises for that code and resolves each of them. Both methods that touch the request-code map
 * are synchronized, because registration and result delivery can come from different callers.
 */
package com.dalvonex;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.meawallet.mpp.MeaPushProvisioning;
import com.meawallet.mpp.MppException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity listener to forward Android data to MPP SDK
 */
class MppActivityEventListener extends BaseActivityEventListener {
    private static final String TAG = MppActivityEventListener.class.getSimpleName();

    // Pushed promises organized by request code
    private final Map<Integer, List<Promise>> activityResultHandlers = new HashMap<>();

    /**
     * Every android activity's onActivityResult is forwarded here
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + activity + ", " + requestCode + ",  " + resultCode + ", " + data);
        try {
            boolean handled;

            // Waiting promises take precedence: if any exist for this request code, the SDK never
            // sees the result or its intent data.
            handled = resolveActivityResultPromises(requestCode, resultCode);
            if (handled) {
                Log.d(TAG, "onActivityResult() successfully handled by resolveActivityResultPromises()");
                return;
            }

            // Reached only for results no promise claimed; an MppException from the SDK is logged
            // here and not rethrown.
            handled = MeaPushProvisioning.GooglePay.handleOnActivityResult(requestCode, resultCode, data, activity);

            if (handled) {
                Log.d(TAG, "onActivityResult() data successfully handled by MPP SDK");
            } else {
                Log.w(TAG, "onActivityResult() data was not handled by MPP SDK");
            }
        } catch (MppException e) {
            Log.e(TAG, "handleOnActivityResult() failed.", e);
        }
    }

    /**
     * Pushes promise that is fulfilled when activity has ended
     */
    synchronized void addActivityResultPromise(
            int requestCode,
            Promise promise) {
        List<Promise> promiseList = activityResultHandlers.get(requestCode);
        if (promiseList == null) {
            promiseList = new ArrayList<>();
            activityResultHandlers.put(requestCode, promiseList);
        }
        promiseList.add(promise);
    }

    /**
     * Resolves all promises for this requestCode
     *
     * @return true if promises were resolved
     */
    private synchronized boolean resolveActivityResultPromises(
            int requestCode,
            int resultCode) {
        // remove() both fetches and clears the entry, so a second result with the same code finds
        // nothing and falls through to the SDK.
        List<Promise> promiseList = activityResultHandlers.remove(requestCode);
        boolean handled = false;
        if (promiseList != null) {
            Log.d(TAG, "resolveActivityResultPromises(" + requestCode + ", " + resultCode + ")");

            for (Promise promise : promiseList) {
                // Each promise gets a boolean: true only for RESULT_OK, false for any other code
                // such as RESULT_CANCELED; the intent data is not passed on.
                promise.resolve(resultCode == Activity.RESULT_OK);
                handled = true;
            }

        }
        return handled;
    }

}
