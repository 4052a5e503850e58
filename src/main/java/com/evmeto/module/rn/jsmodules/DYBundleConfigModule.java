package com.evmeto.module.rn.jsmodules;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.WritableMap;

/**
 * JS module that takes the bundle switch settings.
 */
public interface DYBundleConfigModule extends JavaScriptModule {
    void setSwitchInfo(WritableMap switchInfo);
}
