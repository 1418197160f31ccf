// Stand-in for the push-provisioning SDK, which can't be had here: see stubs/ in the README.
package com.meawallet.mpp;

public interface SamsungPayTokenListener {
    void onSuccess(SamsungPayTokenInfo tokenInfo);

    void onFailure(MppError error);
}
