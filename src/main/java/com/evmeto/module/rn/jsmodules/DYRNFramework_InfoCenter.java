package com.evmeto.module.rn.jsmodules;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.WritableMap;

/**
 * JS module of the framework that receives information.
 */
public interface DYRNFramework_InfoCenter extends JavaScriptModule {
    void postInfo(WritableMap info);
}
