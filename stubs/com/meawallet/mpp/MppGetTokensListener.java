// Stand-in for the push-provisioning SDK, which can't be had here: see stubs/ in the README.
package com.meawallet.mpp;

import java.util.List;

public interface MppGetTokensListener {
    void onSuccess(MppPaymentNetwork paymentNetwork, String lastFourDigits, List<String> tokens);

    void onFailure(MppError error);
}
