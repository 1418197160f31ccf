/*
 * Bridges the Google Pay part of the MeaPushProvisioning SDK to JavaScript as the "GooglePay"
 * native module. Card data and token info arrive as React maps, and MppReactSerialization converts
 * them before each SDK call. The caller's promise is then settled in one of three ways: directly,
 * from an anonymous listener, or through a helper from MppListeners. SDK errors come either as an
 * MppException thrown at call time or as an MppError passed to onFailure, and both become
 * rejections that use the error name as code. The module also registers itself with the SDK as a
 * data-changed listener while JavaScript subscriptions exist, and it forwards changes as
 * "GooglePayDataChanged" events.
 */
package com.dalvonex;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.android.gms.tapandpay.issuer.TokenInfo;
import com.google.android.gms.tapandpay.issuer.UserAddress;
import com.meawallet.mpp.GooglePayDataChangedListener;
import com.meawallet.mpp.GooglePayIsTokenizedListener;
import com.meawallet.mpp.GooglePayPendingIntentListener;
import com.meawallet.mpp.GooglePayTokenDeleteListener;
import com.meawallet.mpp.GooglePayTokenInfoListener;
import com.meawallet.mpp.GooglePayTokenSelectListener;
import com.meawallet.mpp.GooglePayTokenizeListener;
import com.meawallet.mpp.MeaPushProvisioning;
import com.meawallet.mpp.MppActivateListener;
import com.meawallet.mpp.MppActivationCodeListener;
import com.meawallet.mpp.MppCardDataParameters;
import com.meawallet.mpp.MppError;
import com.meawallet.mpp.MppException;
import com.meawallet.mpp.MppPaymentNetwork;
import com.meawallet.mpp.MppPushCardToGooglePayListener;

@ReactModule(name = GooglePayModule.NAME)
public class GooglePayModule extends ReactContextBaseJavaModule implements GooglePayDataChangedListener {
  public static final String NAME = "GooglePay";
  private static final String TAG = GooglePayModule.class.getSimpleName();

  /**
   * The same listener is registered with the React context in the constructor. It is later handed
   * promises by setAsDefaultPaymentApplication, keyed by request code.
   */
  private final MppActivityEventListener mppActivityEventListener;

  public GooglePayModule(ReactApplicationContext context, final MppActivityEventListener mppActivityEventListener) {
    super(context);
    this.mppActivityEventListener = mppActivityEventListener;
    // Registering once at construction means the listener is already attached to the context
    // before any promise is stored in it.
    context.addActivityEventListener(mppActivityEventListener);
  }

  @Override
  public String getName() {
    return NAME;
  }

  @ReactMethod
  public void pushCard(ReadableMap cardData, String provider, ReadableMap userAddress, Promise promise) {
    Log.d(TAG, "pushCard() " + provider);
    MppCardDataParameters mppCardData = MppReactSerialization.reactToMppCardDataParameters(cardData);
    // Builds the Google Pay UserAddress from eight string fields of the JavaScript map, each read
    // by the key that matches its builder setter.
    UserAddress gpUserAddress = UserAddress
      .newBuilder()
      .setAddress1(userAddress.getString("address1"))
      .setAddress2(userAddress.getString("address2"))
      .setAdministrativeArea(userAddress.getString("administrativeArea"))
      .setCountryCode(userAddress.getString("countryCode"))
      .setLocality(userAddress.getString("locality"))
      .setName(userAddress.getString("name"))
      .setPhoneNumber(userAddress.getString("phoneNumber"))
      .setPostalCode(userAddress.getString("postalCode"))
      .build();
    try {
      // getCurrentActivity can return null, and the value is passed to the SDK as it is.
      MeaPushProvisioning.GooglePay.pushCard(
        mppCardData, provider, gpUserAddress, getCurrentActivity(),
        new MppPushCardToGooglePayListener() {
          @Override
          public void onSuccess(final String tokenReferenceId, final String lastDigits, final MppPaymentNetwork network) {
            Log.d(TAG, "pushCard(): onSuccess() tokenId= " + tokenReferenceId + " cardLastFourDigits= " + lastDigits + " cardNetwork= " + network);
            promise.resolve(MppReactSerialization.pushCardInfoToReact(tokenReferenceId, lastDigits, network));
          }

          @Override
          public void onFailure(final MppError mppError) {
            Log.e(TAG, "pushCard(): onFailure() " + mppError);
            promise.reject(mppError.getName(), mppError.getMessage(), MppReactSerialization.mppErrorToReact(mppError));
          }
        }
      );
    } catch (final MppException e) {
      // This catch handles errors the SDK throws before the listener is involved, so each call
      // settles either here or in the listener.
      Log.e(TAG, "pushCard() exception: " + e);
      promise.reject(e.getMppError().getName(), e.getMessage(), MppReactSerialization.mppErrorToReact(e.getMppError()));
    }
  }

  @ReactMethod
  public void checkWalletForCardToken(ReadableMap cardData, Promise promise) {
    Log.d(TAG, "checkWalletForCardToken()");
    MppCardDataParameters mppCardData = MppReactSerialization.reactToMppCardDataParameters(cardData);
    try {
      // MppListeners.getTokenListener adapts the SDK's token result to this promise.
      // checkWalletForToken uses the same helper, so both resolve in the same shape.
      MeaPushProvisioning.GooglePay.checkWalletForCardToken(mppCardData, MppListeners.getTokenListener(promise));
    } catch (final MppException e) {
      Log.e(TAG, "checkWalletForCardToken() exception: " + e);
      promise.reject(e.getMppError().getName(), e.getMessage(), MppReactSerialization.mppErrorToReact(e.getMppError()));
    }
  }

  @ReactMethod
  public void checkWalletForToken(String paymentNetwork, String tokenReferenceId, Promise promise) {
    Log.d(TAG, "checkWalletForToken() " + paymentNetwork + " " + tokenReferenceId);
    try {
      // MppReactSerialization.getPaymentNetwork maps the network string from JavaScript to
      // MppPaymentNetwork before the lookup.
      MeaPushProvisioning.GooglePay.checkWalletForToken(
        MppReactSerialization.getPaymentNetwork(paymentNetwork),
        tokenReferenceId,
        MppListeners.getTokenListener(promise));
    } catch (final MppException e) {
      Log.e(TAG, "checkWalletForToken() exception: " + e);
      promise.reject(e.getMppError().getName(), e.getMessage(), MppReactSerialization.mppErrorToReact(e.getMppError()));
    }
  }

  @ReactMethod
  public void checkWalletForCardSuffix(String lastDigits, Promise promise) {
    Log.d(TAG, "checkWalletForCardSuffix() " + lastDigits);
    try {
      // Looks tokens up by card suffix and shares its listener helper with getRegisteredTokens, so
      // both resolve in the same shape.
      MeaPushProvisioning.GooglePay.checkWalletForCardSuffix(lastDigits, MppListeners.getRegisteredTokensListener(promise));
    } catch (final MppException e) {
      Log.e(TAG, "checkWalletForCardSuffix() exception: " + e);
      promise.reject(e.getMppError().getName(), e.getMessage(), MppReactSerialization.mppErrorToReact(e.getMppError()));
    }
  }

  @ReactMethod
  public void tokenize(ReadableMap tokenInfo, String activationCode, Promise promise) {
    try {
      final Activity currentActivity = getCurrentActivity();
      // Converts the token info map to the SDK's token info type, then resolves with null on
      // success, so JavaScript only learns that tokenization completed.
      MeaPushProvisioning.GooglePay.tokenize(
        MppReactSerialization.reactToGooglePayTokenInfo(tokenInfo),
        activationCode,
        currentActivity,
        new GooglePayTokenizeListener() {
          @Override
          public void onSuccess() {
            promise.resolve(null);
          }

          @Override
          public void onFailure(MppError mppError) {
            promise.reject(mppError.getName(), mppError.getMessage(), MppReactSerialization.mppErrorToReact(mppError));
          }
        }
      );
    } catch (final MppException e) {
      Log.e(TAG, "tokenize() exception: " + e);
      promise.reject(e.getMppError().getName(), e.getMessage(), MppReactSerialization.mppErrorToReact(e.getMppError()));
    }
  }

  /**
   * Requests an activation code for the given card data and resolves with it.
   */
  @ReactMethod
  public void getActivationCodeInternal(ReadableMap cardData, String provider, String userAddress, Promise promise) {
    // This SDK call declares no checked MppException, so failures reach JavaScript only through
    // onFailure. It is given the application context rather than an activity.
    MeaPushProvisioning.GooglePay.getActivationCode(
      MppReactSerialization.reactToMppCardDataParameters(cardData),
      provider,
      userAddress,
      getReactApplicationContext(),
      new MppActivationCodeListener() {
        @Override
        public void onSuccess(String activationCode) {
          promise.resolve(activationCode);
        }

        @Override
        public void onFailure(MppError mppError) {
          promise.reject(mppError.getName(), mppError.getMessage(), MppReactSerialization.mppErrorToReact(mppError));
        }
      }
    );
  }

  @ReactMethod
  public void activate(String activationCode, Promise promise) {
    try {
      // No listener is involved here: the promise resolves as soon as activate returns without
      // throwing.
      MeaPushProvisioning.GooglePay.activate(getCurrentActivity(), activationCode);
      promise.resolve(null);
    } catch (final MppException e) {
      Log.e(TAG, "activate() exception: " + e);
      promise.reject(e.getMppError().getName(), e.getMessage(), MppReactSerialization.mppErrorToReact(e.getMppError()));
    }
  }

  @ReactMethod
  public void getTokenInfo(String eventData, Promise promise) {
    // getTokenInfo takes an Intent, so the event data string is wrapped in a new, otherwise empty
    // Intent under EXTRA_TEXT.
    Intent activityIntent = new Intent();
    activityIntent.putExtra(Intent.EXTRA_TEXT, eventData);
    try {
      MeaPushProvisioning.GooglePay.getTokenInfo(
        activityIntent,
        new GooglePayTokenInfoListener() {

          @Override
          public void onSuccess(TokenInfo tokenInfo) {
            promise.resolve(MppReactSerialization.tokenInfoToReact(tokenInfo));
          }

          @Override
          public void onFailure(MppError mppError) {
            promise.reject(mppError.getName(), mppError.getMessage(), MppReactSerialization.mppErrorToReact(mppError));
          }
        }
      );
    } catch (final MppException e) {
      Log.e(TAG, "getTokenInfo() exception: " + e);
      promise.reject(e.getMppError().getName(), e.getMessage(), MppReactSerialization.mppErrorToReact(e.getMppError()));
    }
  }

  // Start the Google-handled activation flow
  @ReactMethod
  public void activateWithTokenUniqueReference(String issuerTokenId, String paymentNetwork, Promise promise) {
    // Captured before the asynchronous call so that the success callback uses the activity that
    // was current when JavaScript called, even if a different one is current by then.
    final Activity currentActivity = getCurrentActivity();
    // First step of a two-step activation. This call takes the token id and network along with a
    // listener, and on success a second activate that takes only the activity follows.
    MeaPushProvisioning.GooglePay.activate(issuerTokenId, MppReactSerialization.getPaymentNetwork(paymentNetwork), new MppActivateListener() {
      @Override
      public void onSuccess() {
        // The promise is resolved before the second step runs, so a failure in that step is only
        // logged and never reaches JavaScript.
        promise.resolve(null);
        // The second activate touches the activity, so it is posted to the UI thread; it is
        // skipped if no activity was current.
        if (currentActivity == null) {
          return;
        }
        currentActivity.runOnUiThread(() -> {
          try {
            MeaPushProvisioning.GooglePay.activate(currentActivity);
          } catch (final MppException e) {
            Log.e(TAG, "activate() exception: " + e);
          }
        });
      }

      @Override
      public void onFailure(MppError mppError) {
        promise.reject(mppError.getName(), mppError.getMessage(), MppReactSerialization.mppErrorToReact(mppError));
      }
    });
  }

  @ReactMethod
  public void activateWithTokenInfo(ReadableMap tokenInfo, Promise promise) {
    // Reads issuerTokenId and paymentNetwork from the map and delegates, so both entry points
    // share one activation flow and its two steps.
    activateWithTokenUniqueReference(tokenInfo.getString("issuerTokenId"), tokenInfo.getString("paymentNetwork"), promise);
  }

  @ReactMethod
  public void declineActivation(String activationResult, Promise promise) {
    final Activity currentActivity = getCurrentActivity();
    try {
      // MppReactSerialization converts the activation result string first. The promise then
      // resolves once declineActivation returns without throwing.
      MeaPushProvisioning.GooglePay.declineActivation(currentActivity, MppReactSerialization.reactToGoogleActivationResult(activationResult));
      promise.resolve(null);
    } catch (final MppException e) {
      Log.e(TAG, "declineActivation() exception: " + e);
      promise.reject(e.getMppError().getName(), e.getMessage(), MppReactSerialization.mppErrorToReact(e.getMppError()));
    }
  }

  @ReactMethod
  public void isTokenized(String lastDigits, String accountReferenceId, String paymentNetwork, Promise promise) {
    try {
      // Resolves with the Boolean the SDK reports for the given suffix, account reference id and
      // network.
      MeaPushProvisioning.GooglePay.isTokenized(lastDigits, accountReferenceId, MppReactSerialization.getPaymentNetwork(paymentNetwork), new GooglePayIsTokenizedListener() {
        @Override
        public void onSuccess(Boolean tokenized) {
          promise.resolve(tokenized);
        }

        @Override
        public void onFailure(MppError mppError) {
          promise.reject(mppError.getName(), mppError.getMessage(), MppReactSerialization.mppErrorToReact(mppError));
        }
      });
    } catch (final MppException e) {
      Log.e(TAG, "isTokenized() exception: " + e);
      promise.reject(e.getMppError().getName(), e.getMessage(), MppReactSerialization.mppErrorToReact(e.getMppError()));
    }
  }

  @ReactMethod
  public void viewToken(String tokenId, String paymentNetwork, Promise promise) {
    try {
      MeaPushProvisioning.GooglePay.viewToken(tokenId, MppReactSerialization.getPaymentNetwork(paymentNetwork), new GooglePayPendingIntentListener() {
        @Override
        public void onSuccess(PendingIntent pendingIntent) {
          try {
            // The SDK's result is a PendingIntent, which is sent at once from here. If it has been
            // cancelled, the promise is rejected with the code PENDING_INTENT_CANCELLED.
            pendingIntent.send();
          } catch (PendingIntent.CanceledException e) {
            promise.reject("PENDING_INTENT_CANCELLED", e.getMessage());
          }
          promise.resolve(null);
        }

        @Override
        public void onFailure(MppError mppError) {
          promise.reject(mppError.getName(), mppError.getMessage(), MppReactSerialization.mppErrorToReact(mppError));
        }
      });
    } catch (final MppException e) {
      Log.e(TAG, "viewToken() exception: " + e);
      promise.reject(e.getMppError().getName(), e.getMessage(), MppReactSerialization.mppErrorToReact(e.getMppError()));
    }
  }

  @ReactMethod
  public void getRegisteredTokens(Promise promise) {
    try {
      // Shares its listener helper with checkWalletForCardSuffix, so JavaScript receives both
      // results in the same shape.
      MeaPushProvisioning.GooglePay.getRegisteredTokens(MppListeners.getRegisteredTokensListener(promise));
    } catch (final MppException e) {
      Log.e(TAG, "getRegisteredTokens() exception: " + e);
      promise.reject(e.getMppError().getName(), e.getMessage(), MppReactSerialization.mppErrorToReact(e.getMppError()));
    }
  }

  @ReactMethod
  public void getTokens(ReadableMap cardData, String provider, String userAddress, Promise promise) {
    // Like getActivationCodeInternal, this call declares no checked MppException, so errors reach
    // JavaScript only through the listener from MppListeners.
    MeaPushProvisioning.GooglePay.getTokens(
      MppReactSerialization.reactToMppCardDataParameters(cardData),
      provider,
      userAddress,
      getReactApplicationContext(),
      MppListeners.getMppGetTokensListener(promise)
    );
  }

  @ReactMethod
  public void getTokenizationData(ReadableMap cardData, String provider, String userAddress, Promise promise) {
    // Follows the same pattern as getTokens, using a different MppListeners helper to adapt the
    // tokenization data result.
    MeaPushProvisioning.GooglePay.getTokenizationData(
      MppReactSerialization.reactToMppCardDataParameters(cardData),
      provider,
      userAddress,
      getReactApplicationContext(),
      MppListeners.getMppGetOemTokenizationDataListener(promise)
    );
  }

  @ReactMethod
  public void requestTokenDeleteDialog(ReadableMap tokenInfo, Promise promise) {
    final Activity currentActivity = getCurrentActivity();
    try {
      // The current activity is passed, and may be null, so the SDK can show its dialog. The
      // promise settles from the listener's onSuccess or onFailure.
      MeaPushProvisioning.GooglePay.requestTokenDeleteDialog(currentActivity, MppReactSerialization.reactToGooglePayTokenInfo(tokenInfo), new GooglePayTokenDeleteListener() {
        @Override
        public void onSuccess() {
          promise.resolve(null);
        }

        @Override
        public void onFailure(MppError mppError) {
          promise.reject(mppError.getName(), mppError.getMessage(), MppReactSerialization.mppErrorToReact(mppError));
        }
      });
    } catch (final MppException e) {
      Log.e(TAG, "requestTokenDeleteDialog() exception: " + e);
      promise.reject(e.getMppError().getName(), e.getMessage(), MppReactSerialization.mppErrorToReact(e.getMppError()));
    }
  }

  @ReactMethod
  public void requestTokenSelectDialog(ReadableMap tokenInfo, Promise promise) {
    final Activity currentActivity = getCurrentActivity();
    try {
      // Works like requestTokenDeleteDialog but uses the select dialog and its listener, and it
      // also resolves with null on success.
      MeaPushProvisioning.GooglePay.requestTokenSelectDialog(currentActivity, MppReactSerialization.reactToGooglePayTokenInfo(tokenInfo), new GooglePayTokenSelectListener() {
        @Override
        public void onSuccess() {
          promise.resolve(null);
        }

        @Override
        public void onFailure(MppError mppError) {
          promise.reject(mppError.getName(), mppError.getMessage(), MppReactSerialization.mppErrorToReact(mppError));
        }
      });
    } catch (final MppException e) {
      Log.e(TAG, "requestTokenSelectDialog() exception: " + e);
      promise.reject(e.getMppError().getName(), e.getMessage(), MppReactSerialization.mppErrorToReact(e.getMppError()));
    }
  }

  // Javascript listener management, DataChanged event.
  //
  // Send an "GooglePayDataChanged" event to the Javascript context.
  // Wallet app has changed token state or added/removed tokens.
  @Override
  public void onDataChanged() {
    // The event carries no payload, so JavaScript listeners need another call, such as
    // getRegisteredTokens, to learn what changed.
    sendEvent(getReactApplicationContext(), "GooglePayDataChanged", null);
  }

  @ReactMethod
  public void isDefaultPaymentApplication(Promise promise) {
    try {
      // Answered synchronously with the application context, so it works even when no activity is
      // current.
      promise.resolve(MeaPushProvisioning.GooglePay.isDefaultPaymentApplication(getReactApplicationContext()));
    } catch (final MppException e) {
      promise.reject(e.getMppError().getName(), e.getMessage(), MppReactSerialization.mppErrorToReact(e.getMppError()));
    }
  }

  @ReactMethod
  public void setAsDefaultPaymentApplication(int reqCode, Promise promise) {
    final Activity currentActivity = getCurrentActivity();
    // With no current activity the promise is rejected.
    if (currentActivity != null) {
      // The promise is stored under reqCode before the SDK call, so it is already registered with
      // the listener before any result for that request code can arrive.
      mppActivityEventListener.addActivityResultPromise(reqCode, promise);
      MeaPushProvisioning.GooglePay.setAsDefaultPaymentApplication(currentActivity, reqCode);
    } else {
      promise.reject("NO_CURRENT_ACTIVITY", "No activity is current.");
    }
  }

  @ReactMethod
  public void sendUserToGooglePay() {
    // Without a current activity this does nothing, and since the method takes no promise,
    // JavaScript is not told.
    final Activity currentActivity = getCurrentActivity();
    if (currentActivity != null) {
      MeaPushProvisioning.GooglePay.sendUserToGooglePay(currentActivity);
    }
  }

  @ReactMethod
  public void isWalletAvailable(Promise promise) {
    try {
      // Like isDefaultPaymentApplication, this uses the application context and resolves with the
      // SDK's answer directly.
      promise.resolve(MeaPushProvisioning.GooglePay.isWalletAvailable(getReactApplicationContext()));
    } catch (final MppException e) {
      promise.reject(e.getMppError().getName(), e.getMessage(), MppReactSerialization.mppErrorToReact(e.getMppError()));
    }
  }

  /**
   * Send an event to the Javascript event listener.
   *
   * @param reactContext - current reactcontext
   * @param eventName    - the name of event we're emitting and match this with javascript listener
   * @param params       - event object we want to emit
   */
  private void sendEvent(ReactContext reactContext, String eventName, WritableMap params) {
    // Emits through RCTDeviceEventEmitter to every JavaScript subscriber of eventName. A null
    // params value sends the event with no body.
    reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
  }

  // Count the number of registered listeners
  private volatile int registeredListenerCount = 0;

  @ReactMethod
  public synchronized void addListener(String eventName) {
    // Both listener methods are synchronized, so checking the count and updating it happen
    // together. Volatile alone would not stop two concurrent first subscriptions from both
    // registering with the SDK.
    Log.d(TAG, "addListener() " + eventName);
    // The SDK listener is registered only when the count goes from 0 to 1; later subscriptions
    // just increment it. If registration fails, the failure is logged and the count still rises.
    if (registeredListenerCount == 0) {
      try {
        Log.d(TAG, "registerDataChangedListener()");
        MeaPushProvisioning.GooglePay.registerDataChangedListener(this);
      } catch (final MppException e) {
        Log.e(TAG, "registerDataChangedListener() exception " + e);
      }
    }
    registeredListenerCount++;
  }

  @ReactMethod
  public synchronized void removeListeners(Integer count) {
    Log.d(TAG, "removeListeners() " + count);
    // Subtracts the batch size that JavaScript passes. For example, with 3 subscriptions,
    // removeListeners(3) brings the count to 0 and unregisters from the SDK, while
    // removeListeners(2) leaves 1 and keeps the SDK listener.
    registeredListenerCount -= count;
    if (registeredListenerCount == 0) {
      try {
        Log.d(TAG, "removeDataChangedListener()");
        MeaPushProvisioning.GooglePay.removeDataChangedListener(this);
      } catch (final MppException e) {
        Log.e(TAG, "removeDataChangedListener() exception: " + e);
      }
    }
  }
}
