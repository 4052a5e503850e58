/*
 * Supplies React Native with no native modules and four view managers (pull-to-refresh, recycler
 * list, recycler item and pager), so JS can render these views by the names the managers report.
 */
package com.evmeto.module.rn.nativeviews;

import com.evmeto.module.rn.nativeviews.pullrefresh.RCTPullRefreshViewManager;
import com.evmeto.module.rn.nativeviews.recyclerview.RCTRecyclerItemViewManager;
import com.evmeto.module.rn.nativeviews.recyclerview.RCTRecyclerViewManager;
import com.evmeto.module.rn.nativeviews.viewpager.RCTReactViewPagerManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers the app's native views.
 */
public class DYNativeViewPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Empty because the package adds views only; returning an empty list rather than null
        // keeps React's module registry from failing.
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Each call builds new manager instances; Arrays.asList gives a fixed-size list, so
        // callers can read it but cannot add or remove entries.
        return Arrays.<ViewManager>asList(
                new RCTPullRefreshViewManager(),
                new RCTRecyclerViewManager(),
                new RCTRecyclerItemViewManager(),
                new RCTReactViewPagerManager());
    }
}
