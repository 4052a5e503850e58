package com.evmeto.module.rn.jsmodules;

import com.facebook.react.bridge.JavaScriptModule;

/**
 * JS module whose activity message listeners are registered and unregistered from native.
 */
public interface DYRNActivityMessage extends JavaScriptModule {
    void register();

    void unregister();
}
