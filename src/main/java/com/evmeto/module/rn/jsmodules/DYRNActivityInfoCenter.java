package com.evmeto.module.rn.jsmodules;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.WritableMap;

/**
 * JS module that receives activity information.
 */
public interface DYRNActivityInfoCenter extends JavaScriptModule {
    void postActivityInfo(WritableMap info);
}
