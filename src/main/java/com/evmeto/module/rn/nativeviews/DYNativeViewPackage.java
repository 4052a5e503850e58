package com.evmeto.module.rn.nativeviews;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers the app's native views.
 */
public class DYNativeViewPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // TODO joins with its area: the pull-to-refresh container (RCTPullRefreshViewManager) and
        // the recycler list (RCTRecyclerViewManager) of this folder, once their ultra-ptr calls,
        // adapter, events and layouts are in the build.
        return Collections.emptyList();
    }
}
