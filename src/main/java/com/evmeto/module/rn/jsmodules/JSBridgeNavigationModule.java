package com.evmeto.module.rn.jsmodules;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.WritableMap;

/**
 * JS module that navigates to a screen.
 */
public interface JSBridgeNavigationModule extends JavaScriptModule {
    void navigate(String screen, WritableMap params);
}
