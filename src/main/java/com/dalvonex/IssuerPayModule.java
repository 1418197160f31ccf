/*
 * Exposes the IssuerPay part of the MeaPushProvisioning SDK to JavaScript as the "IssuerPay"
 * native module. Each method calls the SDK synchronously and settles its promise within the same
 * call. Results are converted to React arrays or maps where needed. An MppException becomes a
 * rejection that uses the error name as code and the serialized error as user info, and no
 * listeners or activity results are involved.
 */
package com.dalvonex;

import android.app.Activity;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.meawallet.mpp.IssuerPayTokenInfo;
import com.meawallet.mpp.MeaPushProvisioning;
import com.meawallet.mpp.MppCardDataParameters;
import com.meawallet.mpp.MppException;

import java.util.List;

@ReactModule(name = IssuerPayModule.NAME)
public class IssuerPayModule extends ReactContextBaseJavaModule {
  public static final String NAME = "IssuerPay";
  private static final String TAG = IssuerPayModule.class.getSimpleName();

  public IssuerPayModule(ReactApplicationContext context) {
    super(context);
  }

  @Override
  public String getName() {
    return NAME;
  }

  /**
   * Push a card into IssuerPay.
   */
  @ReactMethod
  public void pushCard(final String applicationId, ReadableMap cardData, Promise promise) {
    // The converted card data decides which SDK overload runs. The SECRET type sends the card id
    // and secret, and any other type sends the encrypted card data, the public key fingerprint,
    // the encrypted key and the initial vector.
    final MppCardDataParameters mppCardData = MppReactSerialization.reactToMppCardDataParameters(cardData);
    // May be null when no activity is current; it is passed to the SDK as it is.
    final Activity currentActivity = getCurrentActivity();
    try {
      if (mppCardData.getType() == MppCardDataParameters.CardDataType.SECRET) {
        MeaPushProvisioning.IssuerPay.pushCard(currentActivity, applicationId, mppCardData.getCardId(), mppCardData.getCardSecret());
      } else {
        MeaPushProvisioning.IssuerPay.pushCard(currentActivity, applicationId, mppCardData.getEncryptedCardData(), mppCardData.getPublicKeyFingerprint(), mppCardData.getEncryptedKey(), mppCardData.getInitialVector());
      }
      // Resolves with null once the chosen pushCard returns without throwing, so JavaScript
      // receives no data about the push itself.
      promise.resolve(null);
    } catch (final MppException e) {
      Log.e(TAG, "pushCard() exception: " + e);
      promise.reject(e.getMppError().getName(), e.getMessage(), MppReactSerialization.mppErrorToReact(e.getMppError()));
    }
  }

  /**
   * Check the availability of IssuerPay.
   * Resolves with the IssuerPay availability.
   */
  @ReactMethod
  public void isPushAvailable(Promise promise) {
    try {
      // The SDK's answer is passed straight to the promise without any conversion.
      promise.resolve(MeaPushProvisioning.IssuerPay.isPushAvailable());
    } catch (MppException e) {
      promise.reject(e.getMppError().getName(), e.getMessage(), MppReactSerialization.mppErrorToReact(e.getMppError()));
    }
  }

  /**
   * Get apps that implement IssuerPay on the device.
   * Resolves with a list of their package names.
   */
  @ReactMethod
  public void getPushApps(Promise promise) {
    try {
      final List<ResolveInfo> apps = MeaPushProvisioning.IssuerPay.getPushApps();
      WritableArray result = Arguments.createArray();
      // Only each app's package name is kept, read from activityInfo. An empty list from the SDK
      // therefore resolves to an empty array.
      for (ResolveInfo info : apps) {
        result.pushString(info.activityInfo.packageName);
      }
      promise.resolve(result);
    } catch (MppException e) {
      Log.e(TAG, "getPushApps() exception: " + e);
      promise.reject(e.getMppError().getName(), e.getMessage(), MppReactSerialization.mppErrorToReact(e.getMppError()));
    }
  }

  /**
   * Get the number of IssuerPay apps on the device.
   */
  @ReactMethod
  public void getPushAppsCount(Promise promise) {
    try {
      // The count resolves directly, and errors are logged before the rejection, as in
      // getPushApps.
      promise.resolve(MeaPushProvisioning.IssuerPay.getPushAppsCount());
    } catch (MppException e) {
      Log.e(TAG, "getPushAppsCount() exception: " + e);
      promise.reject(e.getMppError().getName(), e.getMessage(), MppReactSerialization.mppErrorToReact(e.getMppError()));
    }
  }

  /**
   * Get all registered Tokens from the specified wallet
   * Resolves with a list of tokens.
   */
  @ReactMethod
  public void getRegisteredTokens(String applicationId, Promise promise) {
    try {
      // Lists the tokens for the wallet app named by applicationId. An empty list resolves to an
      // empty array rather than rejecting.
      final List<IssuerPayTokenInfo> tokens = MeaPushProvisioning.IssuerPay.getRegisteredTokens(applicationId);
      WritableArray result = Arguments.createArray();
      for (IssuerPayTokenInfo issuerPayTokenInfo : tokens) {
        WritableMap token = Arguments.createMap();
        token.putString("cardId", issuerPayTokenInfo.getCardId());
        // The token state enum is sent by its name(), so JavaScript compares it against the enum
        // constant names as strings. The other four fields are copied as strings, the same way for
        // every token in the list.
        token.putString("tokenState", issuerPayTokenInfo.getTokenState().name());
        token.putString("tokenPanSuffix", issuerPayTokenInfo.getTokenPanSuffix());
        token.putString("accountPanSuffix", issuerPayTokenInfo.getAccountPanSuffix());
        token.putString("tokenExpiry", issuerPayTokenInfo.getTokenExpiry());
        result.pushMap(token);
      }
      promise.resolve(result);
    } catch (MppException e) {
      Log.e(TAG, "getRegisteredTokens() exception: " + e);
      promise.reject(e.getMppError().getName(), e.getMessage(), MppReactSerialization.mppErrorToReact(e.getMppError()));
    }
  }
}
