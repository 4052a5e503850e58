package com.evmeto.module.rn.nativemodules;

import com.evmeto.module.rn.debug.IRnDebugManager;
import com.evmeto.module.rn.debug.RnDebugManagerImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.lang.reflect.Method;

import javax.annotation.Nonnull;

public abstract class DYBaseJavaModule extends ReactContextBaseJavaModule {
    public DYBaseJavaModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * When a debug manager is set and enabled, logs the module name, method name and arguments,
     * then allows the call.
     */
    public boolean hasPermission(Method method, Object... args) {
        IRnDebugManager rnDebugManager = RnDebugManagerImpl.debugManager;
        if (rnDebugManager !=null && rnDebugManager.isDebugEnabled()) {
            rnDebugManager.logFormatted(getName(), method.getName(), args);
        }
        return true;
    }
}
