/*
 * Exposes Samsung Pay push provisioning from the MeaWallet MPP library to React Native JavaScript
 * as promise-based methods under the name SamsungPay. Most methods convert their arguments with
 * MppReactSerialization, call MeaPushProvisioning.SamsungPay, and then settle the Promise, either
 * right away or from a listener callback. The MppActivityEventListener passed to the constructor
 * is registered with the React context, and setAsDefaultPaymentApplication stores promises in it
 * so that a later activity result can settle them. Several methods pass the current Activity to
 * the library, and that Activity may be null.
 */
package com.dalvonex;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.meawallet.mpp.MeaPushProvisioning;
import com.meawallet.mpp.MppActivateListener;
import com.meawallet.mpp.MppActivationCodeListener;
import com.meawallet.mpp.MppCardDataParameters;
import com.meawallet.mpp.MppError;
import com.meawallet.mpp.MppException;
import com.meawallet.mpp.MppListener;
import com.meawallet.mpp.MppPaymentNetwork;
import com.meawallet.mpp.MppPushCardToSamsungPayListener;
import com.meawallet.mpp.SamsungPayCardListener;
import com.meawallet.mpp.SamsungPayRegisteredTokensListener;
import com.meawallet.mpp.SamsungPayStatus;
import com.meawallet.mpp.SamsungPayStatusListener;
import com.meawallet.mpp.SamsungPayTokenInfo;
import com.meawallet.mpp.SamsungPayTokenInfoListListener;
import com.meawallet.mpp.SamsungPayTokenListener;
import com.meawallet.mpp.SamsungPayWalletInfo;
import com.meawallet.mpp.SamsungPayWalletInfoListener;
import com.samsung.android.sdk.samsungpay.v2.card.Card;

import java.util.List;

/**
 * The annotation and getName both use NAME, so the module is registered under the same JavaScript
 * name.
 */
@ReactModule(name = SamsungPayModule.NAME)
public class SamsungPayModule extends ReactContextBaseJavaModule {
  /**
   * JavaScript reaches this module by this name through React Native's NativeModules.
   */
  public static final String NAME = "SamsungPay";
  /**
   * Log tag for every Log call in this class, taken from the class's simple name.
   */
  private static final String TAG = SamsungPayModule.class.getSimpleName();

  /**
   * Holds promises keyed by request code until an activity result for that code arrives and
   * settles them.
   */
  private final MppActivityEventListener mppActivityEventListener;

  /**
   * Registering the listener here lets onActivityResult events from the host Activity reach it for
   * as long as the React context lives.
   */
  public SamsungPayModule(ReactApplicationContext reactContext, MppActivityEventListener mppActivityEventListener) {
    super(reactContext);
    this.mppActivityEventListener = mppActivityEventListener;
    reactContext.addActivityEventListener(mppActivityEventListener);
  }


  /**
   * Resolves with null once the synchronous call returns. When an MppException is caught, the
   * rejection code is the MppError name and the user info is the serialized error; the catch
   * blocks below follow the same pattern.
   */
  @ReactMethod
  public void setServiceId(String serviceId, Promise promise) {
    try {
      MeaPushProvisioning.SamsungPay.setServiceId(serviceId);
      promise.resolve(null);
    } catch (MppException e) {
      Log.e(TAG, "setServiceId() exception: " + e);
      promise.reject(e.getMppError().getName(), e.getMessage(), MppReactSerialization.mppErrorToReact(e.getMppError()));
    }
  }

  /**
   * The status enum arrives through a callback and is sent to JavaScript as its constant name, a
   * plain string.
   */
  @ReactMethod
  public void getStatus(Promise promise) {
    try {
      MeaPushProvisioning.SamsungPay.getStatus(new SamsungPayStatusListener() {
        @Override
        public void onSuccess(SamsungPayStatus status) {
          promise.resolve(status.name());
        }

        @Override
        public void onFailure(MppError error) {
          promise.reject(error.getName(), error.getMessage(), MppReactSerialization.mppErrorToReact(error));
        }
      });
    } catch (MppException e) {
      promise.reject(e.getMppError().getName(), e.getMessage(), MppReactSerialization.mppErrorToReact(e.getMppError()));
    }
  }

  /**
   * Resolves as soon as the call returns without throwing; nothing the call starts is awaited.
   */
  @ReactMethod
  public void activatePay(Promise promise) {
    try {
      MeaPushProvisioning.SamsungPay.activatePay();
      promise.resolve(null);
    } catch (MppException e) {
      Log.e(TAG, "activatePay() exception: " + e);
      promise.reject(e.getMppError().getName(), e.getMessage(), MppReactSerialization.mppErrorToReact(e.getMppError()));
    }
  }

  /**
   * Same shape as activatePay: resolves with null right after the synchronous call returns.
   */
  @ReactMethod
  public void update(Promise promise) {
    try {
      MeaPushProvisioning.SamsungPay.update();
      promise.resolve(null);
    } catch (MppException e) {
      Log.e(TAG, "update() exception: " + e);
      promise.reject(e.getMppError().getName(), e.getMessage(), MppReactSerialization.mppErrorToReact(e.getMppError()));
    }
  }

  /**
   * The card data map is converted to MppCardDataParameters first. The current Activity, possibly
   * null, is handed to the library as is. On success the promise gets a map built from the token
   * id, the last four digits and the payment network.
   */
  @ReactMethod
  public void pushCard(ReadableMap readableCardData, Promise promise) {
    try {
      MppCardDataParameters cardDataParameters = MppReactSerialization.reactToMppCardDataParameters(readableCardData);
      MeaPushProvisioning.SamsungPay.pushCard(cardDataParameters, getCurrentActivity(), new MppPushCardToSamsungPayListener() {
        @Override
        public void onSuccess(String tokenId, String cardLastFourDigits, MppPaymentNetwork cardNetwork) {
          Log.d(TAG, "pushCard(): onSuccess() tokenId= " + tokenId
            + " cardLastFourDigits= " + cardLastFourDigits
            + " cardNetwork= " + cardNetwork);
          promise.resolve(MppReactSerialization.pushCardInfoToReact(tokenId, cardLastFourDigits, cardNetwork));
        }

        @Override
        public void onFailure(MppError error) {
          Log.e(TAG, "pushCard(): onFailure() " + error);
          promise.reject(error.getName(), error.getMessage(), MppReactSerialization.mppErrorToReact(error));
        }
      });
    } catch (MppException e) {
      Log.e(TAG, "pushCard() exception: " + e);
      promise.reject(e.getMppError().getName(), e.getMessage(), MppReactSerialization.mppErrorToReact(e.getMppError()));
    }
  }

  /**
   * Unlike most methods here, this one has no try/catch around the library call. It passes the
   * application context rather than an Activity and resolves with the activation code string.
   */
  @ReactMethod
  public void getActivationCodeInternal(ReadableMap readableCardData, String walletAccountId, String deviceId, Promise promise) {
    MppCardDataParameters cardDataParameters = MppReactSerialization.reactToMppCardDataParameters(readableCardData);

    MeaPushProvisioning.SamsungPay.getActivationCode(cardDataParameters, walletAccountId, deviceId, getReactApplicationContext(), new MppActivationCodeListener() {
      @Override
      public void onSuccess(String activationCode) {
        promise.resolve(activationCode);
      }

      @Override
      public void onFailure(MppError error) {
        promise.reject(error.getName(), error.getMessage(), MppReactSerialization.mppErrorToReact(error));
      }
    });
  }

  /**
   * activationData is converted from a React map to an Android Bundle before it is passed on. The
   * promise resolves with null on success.
   */
  @ReactMethod
  public void verifyCardIdv(String cardId, String verificationMethodId, ReadableMap activationData, Promise promise) {
    try {
      MeaPushProvisioning.SamsungPay.verifyCardIdv(cardId, verificationMethodId, MppReactSerialization.reactMapToBundle(activationData), new MppListener() {
        @Override
        public void onSuccess() {
          promise.resolve(null);
        }

        @Override
        public void onFailure(MppError error) {
          Log.e(TAG, "verifyCardIdv() onFailure(): " + error);
          promise.reject(error.getName(), error.getMessage(), MppReactSerialization.mppErrorToReact(error));
        }
      });
    } catch (MppException e) {
      Log.e(TAG, "verifyCardIdv() exception: " + e);
      promise.reject(e.getMppError().getName(), e.getMessage(), MppReactSerialization.mppErrorToReact(e.getMppError()));
    }
  }

  /**
   * The Activity is read before the call and may be null; it is passed to the library unchanged.
   */
  @ReactMethod
  public void activate(String tokenUniqueReference, Promise promise) {
    Activity currentActivity = getCurrentActivity();

    try {
      MeaPushProvisioning.SamsungPay.activate(currentActivity, tokenUniqueReference);
      promise.resolve(null);
    } catch (MppException e) {
      Log.e(TAG, "activate() exception: " + e);
      promise.reject(e.getMppError().getName(), e.getMessage(), MppReactSerialization.mppErrorToReact(e.getMppError()));
    }
  }

  /**
   * The JavaScript string is mapped to the SDK's activation result type by
   * reactToSamsungActivationResult before the decline is sent.
   */
  @ReactMethod
  public void declineActivation(String activationResult, Promise promise) {
    Activity currentActivity = getCurrentActivity();

    try {
      MeaPushProvisioning.SamsungPay.declineActivation(currentActivity, MppReactSerialization.reactToSamsungActivationResult(activationResult));
      promise.resolve(null);
    } catch (MppException e) {
      Log.e(TAG, "declineActivation() exception: " + e);
      promise.reject(e.getMppError().getName(), e.getMessage(), MppReactSerialization.mppErrorToReact(e.getMppError()));
    }
  }

  /**
   * The library's getCard reads its input from an Intent, so the JSON text is wrapped in a fresh
   * Intent under EXTRA_TEXT. The resolved Card is converted with samsungPayCardToReact.
   */
  @ReactMethod
  public void getCard(String activationResultJson, Promise promise) {
    Intent data = new Intent();
    data.putExtra(Intent.EXTRA_TEXT, activationResultJson);

    try {
      MeaPushProvisioning.SamsungPay.getCard(data, new SamsungPayCardListener() {
        @Override
        public void onSuccess(Card card) {
          promise.resolve(MppReactSerialization.samsungPayCardToReact(card));
        }

        @Override
        public void onFailure(MppError error) {
          promise.reject(error.getName(), error.getMessage(), MppReactSerialization.mppErrorToReact(error));
        }
      });
    } catch (MppException e) {
      Log.e(TAG, "getCard() exception: " + e);
      promise.reject(e.getMppError().getName(), e.getMessage(), MppReactSerialization.mppErrorToReact(e.getMppError()));
    }
  }

  /**
   * The Activity is captured here, at call time, because the listener fires later, when a
   * different Activity or none may be current.
   */
  @ReactMethod
  public void activateWithTokenUniqueReference(String tokenUniqueReference, String paymentNetworkName, Promise promise) {
    Activity currentActivity = getCurrentActivity();

    // paymentNetworkName is turned into an MppPaymentNetwork by getPaymentNetwork before the
    // asynchronous activation starts.
    MeaPushProvisioning.SamsungPay.activate(tokenUniqueReference, MppReactSerialization.getPaymentNetwork(paymentNetworkName), new MppActivateListener() {
      @Override
      public void onSuccess() {
        promise.resolve(null);
        // The promise is resolved first, so JavaScript sees success as soon as the token
        // activation succeeds. The follow-up activate(Activity) call runs on the UI thread of the
        // Activity captured when the method was called, and is skipped if none was current. Any
        // MppException it raises is only logged, because the promise is already settled.
        if (currentActivity == null) {
          return;
        }
        currentActivity.runOnUiThread(() -> {
          try {
            MeaPushProvisioning.SamsungPay.activate(currentActivity);
          } catch (MppException e) {
            Log.e(TAG, "activate() exception: " + e);
          }
        });
      }

      @Override
      public void onFailure(MppError error) {
        promise.reject(error.getName(), error.getMessage(), MppReactSerialization.mppErrorToReact(error));
      }
    });
  }

  /**
   * Reads "cardId" as the token unique reference and "cardBrand" as the payment network name. For
   * example, a card map with both keys becomes activateWithTokenUniqueReference(cardId, cardBrand,
   * promise). The same promise is handed on, so that method settles it.
   */
  @ReactMethod
  public void activateWithCard(final ReadableMap card, Promise promise) {
    activateWithTokenUniqueReference(
      card.getString("cardId"),
      card.getString("cardBrand"),
      promise
    );
  }

  /**
   * Shares getTokenListener with checkWalletForCardToken, so both resolve with a single token-info
   * map.
   */
  @ReactMethod
  public void checkWalletForToken(String tokenUniqueReference, Promise promise) {
    try {
      MeaPushProvisioning.SamsungPay.checkWalletForToken(tokenUniqueReference, getTokenListener(promise));
    } catch (MppException e) {
      Log.e(TAG, "checkWalletForToken() exception: " + e);
      promise.reject(e.getMppError().getName(), e.getMessage(), MppReactSerialization.mppErrorToReact(e.getMppError()));
    }
  }

  /**
   * The card data is converted outside the try block; only the library call's MppException is
   * turned into a rejection.
   */
  @ReactMethod
  public void checkWalletForCardToken(ReadableMap readableCardData, Promise promise) {
    final MppCardDataParameters params = MppReactSerialization.reactToMppCardDataParameters(readableCardData);

    try {
      MeaPushProvisioning.SamsungPay.checkWalletForCardToken(params, getTokenListener(promise));
    } catch (MppException e) {
      Log.e(TAG, "checkWalletForCardToken() exception: " + e);
      promise.reject(e.getMppError().getName(), e.getMessage(), MppReactSerialization.mppErrorToReact(e.getMppError()));
    }
  }


  /**
   * Each Card is converted in list order into a JavaScript array of maps, so an empty list
   * resolves with an empty array.
   */
  @ReactMethod
  public void getRegisteredTokens(Promise promise) {
    try {
      MeaPushProvisioning.SamsungPay.getRegisteredTokens(new SamsungPayRegisteredTokensListener() {
        @Override
        public void onSuccess(List<Card> samsungPayCards) {
          WritableArray cardsArray = Arguments.createArray();
          for (Card samsungPayCard : samsungPayCards) {
            WritableMap cardMap = MppReactSerialization.samsungPayCardToReact(samsungPayCard);
            cardsArray.pushMap(cardMap);
          }
          promise.resolve(cardsArray);
        }

        @Override
        public void onFailure(MppError error) {
          Log.e(TAG, "getRegisteredTokens() onFailure(): " + error);
          promise.reject(error.getName(), error.getMessage(), MppReactSerialization.mppErrorToReact(error));
        }
      });
    } catch (MppException e) {
      Log.e(TAG, "getRegisteredTokens() exception: " + e);
      promise.reject(e.getMppError().getName(), e.getMessage(), MppReactSerialization.mppErrorToReact(e.getMppError()));
    }
  }

  /**
   * Each matching token info becomes one map in the same order; for example, two matches resolve
   * with a two-element array, and no matches with an empty one.
   */
  @ReactMethod
  public void checkWalletForCardSuffix(String cardSuffix, Promise promise) {
    try {
      MeaPushProvisioning.SamsungPay.checkWalletForCardSuffix(cardSuffix, new SamsungPayTokenInfoListListener() {
        @Override
        public void onSuccess(List<SamsungPayTokenInfo> tokenInfosList) {
          WritableArray tokenInfosArray = Arguments.createArray();
          for (SamsungPayTokenInfo samsungPayTokenInfo : tokenInfosList) {
            WritableMap tokenInfoMap = MppReactSerialization.samsungPayTokenInfoToReact(samsungPayTokenInfo);
            tokenInfosArray.pushMap(tokenInfoMap);
          }
          promise.resolve(tokenInfosArray);
        }

        @Override
        public void onFailure(MppError error) {
          Log.e(TAG, "checkWalletForCardSuffix() onFailure(): " + error);
          promise.reject(error.getName(), error.getMessage(), MppReactSerialization.mppErrorToReact(error));
        }
      });
    } catch (MppException e) {
      Log.e(TAG, "checkWalletForCardSuffix() exception: " + e);
      promise.reject(e.getMppError().getName(), e.getMessage(), MppReactSerialization.mppErrorToReact(e.getMppError()));
    }
  }

  /**
   * Resolves with a map holding exactly three string keys: deviceManagementId, deviceId and
   * userId.
   */
  @ReactMethod
  public void getWalletInfo(Promise promise) {
    try {
      MeaPushProvisioning.SamsungPay.getWalletInfo(new SamsungPayWalletInfoListener() {
        @Override
        public void onSuccess(SamsungPayWalletInfo samsungPayWalletInfo) {
          WritableMap map = Arguments.createMap();
          map.putString("deviceManagementId", samsungPayWalletInfo.getDeviceManagementId());
          map.putString("deviceId", samsungPayWalletInfo.getDeviceId());
          map.putString("userId", samsungPayWalletInfo.getUserId());
          promise.resolve(map);
        }

        @Override
        public void onFailure(MppError error) {
          Log.e(TAG, "getWalletInfo() onFailure(): " + error);
          promise.reject(error.getName(), error.getMessage(), MppReactSerialization.mppErrorToReact(error));
        }
      });
    } catch (MppException e) {
      Log.e(TAG, "getWalletInfo() exception: " + e);
      promise.reject(e.getMppError().getName(), e.getMessage(), MppReactSerialization.mppErrorToReact(e.getMppError()));
    }
  }


  /**
   * Resolves with whatever the library returns for the application context, boxed for the bridge.
   */
  @ReactMethod
  public void isDefaultPaymentApplication(Promise promise) {
    try {
      promise.resolve(MeaPushProvisioning.SamsungPay.isDefaultPaymentApplication(getReactApplicationContext()));
    } catch (MppException e) {
      promise.reject(e.getMppError().getName(), e.getMessage(), MppReactSerialization.mppErrorToReact(e.getMppError()));
    }
  }

  /**
   * The promise is stored under requestCode before the library is asked to start the flow, so the
   * result delivered later for that code finds it waiting. This method settles the promise itself
   * only when no Activity is current.
   */
  @ReactMethod
  public void setAsDefaultPaymentApplication(int requestCode, Promise promise) {
    Activity currentActivity = getCurrentActivity();
    if (currentActivity != null) {
      mppActivityEventListener.addActivityResultPromise(requestCode, promise);

      MeaPushProvisioning.SamsungPay.setAsDefaultPaymentApplication(currentActivity, requestCode);
    } else {
      // With no current Activity there is nothing to start the flow from, so the promise is
      // rejected at once with the NO_CURRENT_ACTIVITY code.
      promise.reject("NO_CURRENT_ACTIVITY", "No activity is current.");
    }
  }

  /**
   * The promise is settled by the listener from MppListeners.getMppGetTokensListener, not by code
   * in this class.
   */
  @ReactMethod
  public void getTokens(ReadableMap readableCardData, String walletAccountId, String deviceId, Promise promise) {
    final MppCardDataParameters params = MppReactSerialization.reactToMppCardDataParameters(readableCardData);

    MeaPushProvisioning.SamsungPay.getTokens(params, walletAccountId, deviceId, getReactApplicationContext(),
      MppListeners.getMppGetTokensListener(promise));
  }

  /**
   * Same flow as getTokens, but the listener comes from getMppGetOemTokenizationDataListener.
   */
  @ReactMethod
  public void getTokenizationData(ReadableMap readableCardData, String walletAccountId, String deviceId, Promise promise) {
    final MppCardDataParameters params = MppReactSerialization.reactToMppCardDataParameters(readableCardData);

    MeaPushProvisioning.SamsungPay.getTokenizationData(params, walletAccountId, deviceId, getReactApplicationContext(),
      MppListeners.getMppGetOemTokenizationDataListener(promise));
  }

  /**
   * Resolves with the library's availability result for the application context.
   */
  @ReactMethod
  public void isWalletAvailable(Promise promise) {
    try {
      promise.resolve(MeaPushProvisioning.SamsungPay.isWalletAvailable(getReactApplicationContext()));
    } catch (MppException e) {
      promise.reject(e.getMppError().getName(), e.getMessage(), MppReactSerialization.mppErrorToReact(e.getMppError()));
    }
  }

  /**
   * Returns no promise, so JavaScript gets no success or failure signal. The current Activity may
   * be null and is passed through unchanged.
   */
  @ReactMethod
  public void sendUserToSamsungPay() {
    Activity currentActivity = getCurrentActivity();

    MeaPushProvisioning.SamsungPay.sendUserToSamsungPay(currentActivity);
  }

  /**
   * Builds a new listener bound to one promise for each call; it resolves with a token-info map or
   * rejects using the shared error pattern.
   */
  private SamsungPayTokenListener getTokenListener(Promise promise) {
    return new SamsungPayTokenListener() {
      @Override
      public void onSuccess(SamsungPayTokenInfo tokenInfo) {
        WritableMap tokenInfoMap = MppReactSerialization.samsungPayTokenInfoToReact(tokenInfo);
        promise.resolve(tokenInfoMap);
      }

      @Override
      public void onFailure(MppError error) {
        Log.e(TAG, "onFailure(): " + error);
        promise.reject(error.getName(), error.getMessage(), MppReactSerialization.mppErrorToReact(error));
      }
    };
  }

  /**
   * React Native uses this value as the module's JavaScript name.
   */
  @NonNull
  @Override
  public String getName() {
    return NAME;
  }
}
