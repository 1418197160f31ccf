/*
 * Exposes the MeaPushProvisioning SDK configuration to JavaScript as the "Configuration" native
 * module. Each method reads or sets SDK configuration and settles the promise it is given. Only
 * loadConfig can fail: its MppException is logged and becomes a rejection whose code is the error
 * name and whose user info is the serialized error.
 */
package com.dalvonex;

import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.meawallet.mpp.MeaPushProvisioning;
import com.meawallet.mpp.MppException;

@ReactModule(name = ConfigurationModule.NAME)
public class ConfigurationModule extends ReactContextBaseJavaModule {
  public static final String NAME = "Configuration";
  private static final String TAG = ConfigurationModule.class.getSimpleName();

  public ConfigurationModule(ReactApplicationContext context) {
    super(context);
  }

  @Override
  public String getName() {
    return NAME;
  }

  @ReactMethod
  public void versionCode(Promise promise) {
    promise.resolve(MeaPushProvisioning.Configuration.versionCode());
  }

  @ReactMethod
  public void versionName(Promise promise) {
    promise.resolve(MeaPushProvisioning.Configuration.versionName());
  }

  @ReactMethod
  public void buildType(Promise promise) {
    promise.resolve(MeaPushProvisioning.Configuration.buildType());
  }

  @ReactMethod
  public void loadConfig(String configString, Promise promise) {
    try {
      // Load the SDK config string.
      MeaPushProvisioning.Configuration.loadConfig(configString);
      // Resolves with null, so JavaScript learns only whether the config loaded, not anything
      // about its contents.
      promise.resolve(null);
    } catch (MppException e) {
      Log.e(TAG, "loadConfig() exception: " + e);
      // The rejection uses the same three parts as the other modules: the error name as code, the
      // exception message, and the error turned into a React map by MppReactSerialization.
      promise.reject(
        e.getMppError().getName(),
        e.getMessage(),
        MppReactSerialization.mppErrorToReact(e.getMppError())
      );
    }
  }

  @ReactMethod
  public void hash(Promise promise) {
    promise.resolve(MeaPushProvisioning.Configuration.hash());
  }
}
