// Stand-in for the push-provisioning SDK, which can't be had here: see stubs/ in the README.
package com.meawallet.mpp;

import com.google.android.gms.tapandpay.issuer.TokenInfo;
import java.util.List;

public interface GooglePayRegisteredTokensListener {
    void onSuccess(List<TokenInfo> tokens);

    void onFailure(MppError error);
}
