/*
 * Adds no native modules and exactly one view manager. A new RCTGifImageManager is built each time
 * createViewManagers is called, so each call's list holds its own instance.
 */
package com.evmeto.module.rn.gif;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers the "GifImage" view.
 */
public class RCTGifImagePackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.<ViewManager>singletonList(new RCTGifImageManager());
    }
}
