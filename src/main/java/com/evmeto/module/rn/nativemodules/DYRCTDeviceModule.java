/*
 * Lets JavaScript ask for the device model under the name DYRCTDevice, with the answer returned
 * through a promise.
 */
package com.evmeto.module.rn.nativemodules;

import com.evmeto.lib.utils.DYDeviceUtils;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;

@ReactModule(name = DYRCTDeviceModule.MODULE_NAME)
public class DYRCTDeviceModule extends DYBaseJavaModule {
    public final static String MODULE_NAME = "DYRCTDevice";
    private static final String TAG = "DYRCTDevice";

    public DYRCTDeviceModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void getDeviceModel(Promise promise) {
        // Resolves with whatever DYDeviceUtils.getDeviceModel returns and never rejects, so
        // JavaScript has no error path here.
        promise.resolve(DYDeviceUtils.getDeviceModel());
    }
}
