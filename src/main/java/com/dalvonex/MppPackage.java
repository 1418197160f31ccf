/*
 * Registers five MPP native modules with React Native and provides no view managers. One
 * MppActivityEventListener is created per package instance and passed to both GooglePayModule and
 * SamsungPayModule. Promises registered through either module are therefore resolved by the same
 * activity-result routing.
 */
package com.dalvonex;

import androidx.annotation.NonNull;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MppPackage implements ReactPackage {
    private final MppActivityEventListener mppActivityEventListener = new MppActivityEventListener();

    @Override
    public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {
        final List<NativeModule> modules = new ArrayList<>();
        modules.add(new MppModule(reactContext));
        modules.add(new GooglePayModule(reactContext, mppActivityEventListener));
        modules.add(new SamsungPayModule(reactContext, mppActivityEventListener));
        modules.add(new IssuerPayModule(reactContext));
        modules.add(new ConfigurationModule(reactContext));
        return modules;
    }

    @NonNull
    @Override
    public List<ViewManager> createViewManagers(@NonNull ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

}
