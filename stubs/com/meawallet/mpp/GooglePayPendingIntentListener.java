// Stand-in for the push-provisioning SDK, which can't be had here: see stubs/ in the README.
package com.meawallet.mpp;

import android.app.PendingIntent;

public interface GooglePayPendingIntentListener {
    void onSuccess(PendingIntent pendingIntent);

    void onFailure(MppError error);
}
