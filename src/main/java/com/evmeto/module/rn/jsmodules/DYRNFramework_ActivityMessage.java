package com.evmeto.module.rn.jsmodules;

import com.facebook.react.bridge.JavaScriptModule;

/**
 * JS module of the framework whose activity message listeners are registered and unregistered from native.
 */
public interface DYRNFramework_ActivityMessage extends JavaScriptModule {
    void register();

    void unregister();
}
