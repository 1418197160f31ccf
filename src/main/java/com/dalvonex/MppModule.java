/*
 * Exposes the core MPP SDK calls to JavaScript as the native module named Mpp. Constructing the
 * module reports the platform name and the wrapper's build version to the SDK. Most methods
 * convert bridge arguments with MppReactSerialization. They then hand the SDK a listener from
 * MppListeners that settles the promise later. The synchronous calls resolve or reject the promise
 * directly. getConstants publishes the SDK's version name and code when the module is loaded.
 */
package com.dalvonex;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.meawallet.mpp.MeaPushProvisioning;
import com.meawallet.mpp.MppCardDataParameters;
import com.meawallet.mpp.MppError;
import com.meawallet.mpp.MppException;
import com.meawallet.mpp.MppGetAssetListener;
import com.meawallet.mpp.MppGetTokenRequestorsListener;
import com.meawallet.mpp.MppMediaContent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered under NAME; getName returns the same constant, so JavaScript finds this module as
 * Mpp.
 */
@ReactModule(
        name = MppModule.NAME)
public class MppModule extends ReactContextBaseJavaModule {

    private static final String TAG = MppModule.class.getSimpleName();
    /**
     * Reported to the SDK below and logged.
     */
    private static final String RN_SDK_VERSION = BuildConfig.REACT_NATIVE_MPP_VERSION;
    public static final String NAME = "Mpp";

    public MppModule(ReactApplicationContext reactContext) {
        super(reactContext);

        Log.d(TAG, "React Native MPP version: " + RN_SDK_VERSION);

        // The double-brace initializer builds an anonymous HashMap subclass holding the two keys;
        // it runs once per module instance, before any React method on it can be called.
        MeaPushProvisioning.Configuration.setSdkProperties(
                new HashMap<String, String>() {{
                    put("sdkPlatform", "react-native-android");
                    put("sdkVersion", RN_SDK_VERSION);
                }}
        );
    }

    // region Initialization

    /** Initializes MPP with the given configuration. */
    @ReactMethod
    public void initializeWithConfig(String configResourceName, Promise promise) {
        try {
            ReactApplicationContext context = getReactApplicationContext();
            // Passes the application context, so initialization does not depend on a current
            // activity.
            MeaPushProvisioning.initialize(context, configResourceName);
            promise.resolve(null);
        } catch (MppException e) {
            // Rejects with this fixed text as the code and the exception as cause, unlike the
            // other methods, which use the MppError name as code.
            promise.reject("MPP initialization failed.", e);
        }
    }

    /** Returns boolean value indicating if MPP has been initialized. */
    @ReactMethod
    public void isInitialized(Promise promise) {
        promise.resolve(MeaPushProvisioning.isInitialized());
    }

    // endregion

    // region Token requestors

    /** Fetches a list of token requestors available for the given MPP application. */
    @ReactMethod
    public void getTokenRequestors(ReadableArray names, Promise promise) {
        // Each element of names is read with getString, so the array is expected to hold only
        // strings.
        List<String> typedNames = MppReactSerialization.reactToStringList(names);
        MppGetTokenRequestorsListener listener = MppListeners.tokenRequestorsListener(promise);
        MeaPushProvisioning.getTokenRequestors(typedNames, listener);
    }

    /** Fetches a list of token requestors for the provided encrypted PAN. */
    @ReactMethod
    public void getTokenRequestorsWithEncryptedPan(
            String encryptedCardData,
            String publicKeyFingerprint,
            String encryptedKey,
            String initializationVector,
            final Promise promise) {
        MppGetTokenRequestorsListener listener = MppListeners.tokenRequestorsListener(promise);

        MeaPushProvisioning.getTokenRequestorsWithEncryptedPan(
                encryptedCardData,
                publicKeyFingerprint,
                encryptedKey,
                initializationVector,
                listener);
    }

    /** Fetches a tokenization receipt for the given token requestor and card data. */
    @ReactMethod
    public void getTokenizationReceipt(String tokenRequestorId, ReadableMap cardData, final Promise promise) {
            // If cardData's type is neither SECRET nor ENCRYPTED_PAN, or a required field is
            // missing, this is null and null is handed to the SDK.
            MppCardDataParameters mppCardDataParameters = MppReactSerialization.reactToMppCardDataParameters(cardData);
            MeaPushProvisioning.getTokenizationReceipt(
                    tokenRequestorId,
                    mppCardDataParameters,
                    getReactApplicationContext(),
                    MppListeners.tokenizationReceiptListener(promise));
    }

    //endregion

    //region Media assets

    /** Fetches an asset using its unique identifier. */
    @ReactMethod
    public void getAsset(String assetId, final Promise promise) {
        // Built inline rather than in MppListeners; on success it resolves with an array of {type,
        // data, width, height} maps, one per media content.
        MppGetAssetListener listener = new MppGetAssetListener() {
            @Override
            public void onSuccess(MppMediaContent[] mediaContents) {
                Log.d(TAG, "MppGetAssetListener onSuccess()");
                promise.resolve(MppReactSerialization.mppMediaContentArrayToReact(mediaContents));
            }

            @Override
            public void onFailure(MppError error) {
                Log.d(TAG, "MppGetAssetListener onFailure" + error);
                promise.reject(error.getName(), error.getMessage(), MppReactSerialization.mppErrorToReact(error));
            }
        };

        MeaPushProvisioning.getAsset(assetId, listener);
    }

    //endregion

    @ReactMethod
    public void sendUserToTokenRequestor(String tokenRequestorId, String cardId, String cardLastFourDigits, String cardArtAssetId, Boolean showConfirmation, Boolean showError, Promise promise){
        try {
            // Uses the activity currently in the foreground; the promise resolves right after the
            // call returns, not when the user comes back.
            MeaPushProvisioning.sendUserToTokenRequestor(getCurrentActivity(), tokenRequestorId, cardId, cardLastFourDigits, cardArtAssetId, showConfirmation, showError);
            promise.resolve(null);
        } catch (MppException e) {
            // Rejects with the SDK error name, message and the full error map, the same shape the
            // async listeners use.
            promise.reject(e.getMppError().getName(), e.getMessage(), MppReactSerialization.mppErrorToReact(e.getMppError()));
        }
    }

    @ReactMethod
    public void getTokenUniqueReference(String jsonInput, Promise promise) {
        // The JSON string is wrapped in a fresh Intent under EXTRA_TEXT because the SDK call reads
        // the token reference from an Intent.
        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_TEXT, jsonInput);
        String tokenUniqueReference = MeaPushProvisioning.getTokenUniqueReference(intent);

        promise.resolve(tokenUniqueReference);
    }


    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        // Constants are collected once when the bridge loads the module, so JavaScript reads these
        // values synchronously.
        constants.put("VERSION", MeaPushProvisioning.Configuration.versionName());
        constants.put("VERSION_CODE", MeaPushProvisioning.Configuration.versionCode());

        return constants;
    }

    @NonNull
    @Override
    public String getName() {
        return NAME;
    }

}
