// Stand-in for the push-provisioning SDK, which can't be had here: see stubs/ in the README.
package com.meawallet.mpp;

import java.util.List;

public interface MppGetTokenizationReceiptListener {
    void onSuccess(String receipt, List<MppAvailablePushMethod> availablePushMethods);

    void onFailure(MppError error);
}
