// Stand-in for the push-provisioning SDK, which can't be had here: see stubs/ in the README.
package com.meawallet.mpp;

public interface MppGetAssetListener {
    void onSuccess(MppMediaContent[] mediaContents);

    void onFailure(MppError error);
}
