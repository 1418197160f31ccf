// Stand-in for the push-provisioning SDK, which can't be had here: see stubs/ in the README.
package com.meawallet.mpp;

import com.google.android.gms.tapandpay.issuer.TokenInfo;

public interface GooglePayTokenInfoListener {
    void onSuccess(TokenInfo tokenInfo);

    void onFailure(MppError error);
}
