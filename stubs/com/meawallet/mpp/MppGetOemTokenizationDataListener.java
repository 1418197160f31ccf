// Stand-in for the push-provisioning SDK, which can't be had here: see stubs/ in the README.
package com.meawallet.mpp;

import java.util.List;

public interface MppGetOemTokenizationDataListener {
    void onSuccess(String opaquePaymentCard, String lastFourDigits, MppPaymentNetwork paymentNetwork, MppBillingAddress billingAddress, List<String> tokens);

    void onFailure(MppError error);
}
