/*
 * Builds MPP SDK callback objects that each settle exactly the one React Native promise they
 * capture. On success, the SDK result is converted to bridge maps and arrays through
 * MppReactSerialization and the promise is resolved. On failure, the promise is rejected with the
 * error's name as the code and its message. The first two factories reject with only these two
 * values. The remaining four also attach the full error map as userInfo.
 */
package com.dalvonex;

import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;
import com.google.android.gms.tapandpay.issuer.TokenInfo;
import com.meawallet.mpp.GooglePayRegisteredTokensListener;
import com.meawallet.mpp.GooglePayTokenInfo;
import com.meawallet.mpp.GooglePayTokenListener;
import com.meawallet.mpp.MppAvailablePushMethod;
import com.meawallet.mpp.MppBillingAddress;
import com.meawallet.mpp.MppError;
import com.meawallet.mpp.MppGetOemTokenizationDataListener;
import com.meawallet.mpp.MppGetTokenRequestorsListener;
import com.meawallet.mpp.MppGetTokenizationReceiptListener;
import com.meawallet.mpp.MppGetTokensListener;
import com.meawallet.mpp.MppPaymentNetwork;
import com.meawallet.mpp.MppTokenRequestor;

import java.util.Arrays;
import java.util.List;

/**
 * Holds only static factories; TAG is used by the receipt and requestor listeners for their debug
 * logs.
 */
public class MppListeners {
    private static final String TAG = MppListeners.class.getSimpleName();

    /**
     * Resolves with a map of paymentNetwork name, lastFourDigits and tokens; a null network is
     * sent as CARD_NETWORK_NOT_FOUND and a null token list as a null array.
     */
    static MppGetTokensListener getMppGetTokensListener(final Promise promise) {
        return new MppGetTokensListener() {
            @Override
            public void onSuccess(MppPaymentNetwork paymentNetwork, String lastFourDigits, List<String> tokens) {
                WritableMap outcome = Arguments.createMap();

                outcome.putString("paymentNetwork", MppReactSerialization.mppPaymentNetworkToReact(paymentNetwork));
                outcome.putString("lastFourDigits", lastFourDigits);
                outcome.putArray("tokens", MppReactSerialization.stringListToReact(tokens));

                promise.resolve(outcome);
            }

            @Override
            public void onFailure(MppError error) {
                // The rejection carries only the error name and message, without the error map
                // that later listeners attach.
                promise.reject(error.getName(), error.getMessage());
            }
        };
    }

    /**
     * Resolves with the same fields as the token listener, plus opaquePaymentCard and
     * billingAddress.
     */
    static MppGetOemTokenizationDataListener getMppGetOemTokenizationDataListener(final Promise promise) {
        return new MppGetOemTokenizationDataListener() {
            @Override
            public void onSuccess(String opaquePaymentCard, String lastFourDigits, MppPaymentNetwork paymentNetwork, MppBillingAddress billingAddress, List<String> tokens) {
                WritableMap outcome = Arguments.createMap();

                outcome.putString("opaquePaymentCard", opaquePaymentCard);
                outcome.putString("lastFourDigits", lastFourDigits);
                outcome.putString("paymentNetwork", MppReactSerialization.mppPaymentNetworkToReact(paymentNetwork));
                // A missing billing address is stored as an explicit null under its key rather
                // than being omitted, so JavaScript always finds the key.
                outcome.putMap("billingAddress", billingAddress != null ? MppReactSerialization.mppBillingAddressToReact(billingAddress) : null);
                outcome.putArray("tokens", MppReactSerialization.stringListToReact(tokens));

                promise.resolve(outcome);
            }

            @Override
            public void onFailure(MppError error) {
                promise.reject(error.getName(), error.getMessage());
            }
        };
    }

    /**
     * Resolves with one token's id, state name, network name and default flag, in the shape
     * reactToGooglePayTokenInfo can read back.
     */
    static GooglePayTokenListener getTokenListener(final Promise promise) {
        return new GooglePayTokenListener() {
            @Override
            public void onSuccess(GooglePayTokenInfo tokenInfo) {
                promise.resolve(MppReactSerialization.googlePayTokenInfoToReact(tokenInfo));
            }

            @Override
            public void onFailure(MppError error) {
                // Rejects with the error name as code, its message, and a map of code, traceId and
                // wallet API error codes as userInfo, so JavaScript can read the details.
                promise.reject(error.getName(), error.getMessage(), MppReactSerialization.mppErrorToReact(error));
            }
        };
    }


    /**
     * Each Google Pay TokenInfo is mapped field by field by tokenInfoListToReact; an empty list
     * resolves to an empty array.
     */
    static GooglePayRegisteredTokensListener getRegisteredTokensListener(final Promise promise) {
        return new GooglePayRegisteredTokensListener() {
            @Override
            public void onSuccess(List<TokenInfo> tokens) {
                promise.resolve(MppReactSerialization.tokenInfoListToReact(tokens));
            }

            @Override
            public void onFailure(MppError error) {
                promise.reject(error.getName(), error.getMessage(), MppReactSerialization.mppErrorToReact(error));
            }
        };
    }

    /**
     * Resolves with the receipt string and an array of {type, uri} maps, one per available push
     * method.
     */
    static MppGetTokenizationReceiptListener tokenizationReceiptListener(final Promise promise) {
        return new MppGetTokenizationReceiptListener() {
            @Override
            public void onSuccess(String receipt, List<MppAvailablePushMethod> availablePushMethods) {
                Log.d(TAG, "MppGetTokenizationReceiptListener onSuccess()");
                WritableMap outcome = Arguments.createMap();
                outcome.putString("receipt", receipt);
                outcome.putArray("availablePushMethods", MppReactSerialization.pushMethodsToWritableArray(availablePushMethods));
                promise.resolve(outcome);
            }

            @Override
            public void onFailure(MppError error) {
                Log.d(TAG, "MppGetTokenizationReceiptListener OnFailure():" + error );
                promise.reject(error.getName(), error.getMessage(), MppReactSerialization.mppErrorToReact(error));
            }
        };
    }

    /**
     * Resolves with an array of requestor maps, one per requestor, built by
     * tokenRequestorListToReact.
     */
    static MppGetTokenRequestorsListener tokenRequestorsListener(final Promise promise) {
        return new MppGetTokenRequestorsListener() {
            @Override
            public void onSuccess(List<MppTokenRequestor> tokenRequestors) {
                // The log text comes from each MppTokenRequestor's toString via Arrays.toString.
                Log.d(TAG, "MppGetTokenRequestorsListener onSuccess(): tokenRequestors= " + Arrays.toString(tokenRequestors.toArray()) );
                promise.resolve(MppReactSerialization.tokenRequestorListToReact(tokenRequestors));
            }

            @Override
            public void onFailure(MppError error) {
                Log.d(TAG, "MppGetTokenRequestorsListener onFailure" + error );
                promise.reject(error.getName(), error.getMessage(), MppReactSerialization.mppErrorToReact(error));
            }
        };
    }



}
