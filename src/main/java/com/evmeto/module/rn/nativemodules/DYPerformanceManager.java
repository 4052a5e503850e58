package com.evmeto.module.rn.nativemodules;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;

/**
 * JS looks this module up by the name DYRNApmManager.
 */
@ReactModule(name = DYPerformanceManager.MODULE_NAME)
public class DYPerformanceManager extends DYBaseJavaModule {
    public final static String MODULE_NAME = "DYRNApmManager";
    private static final String TAG = "DYRNApmManager";
    
    public DYPerformanceManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * Calls from JS are accepted and have no effect.
     */
    @ReactMethod
    public void upload(String eventType, String data) {

    }
}
