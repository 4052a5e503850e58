package com.evmeto.module.rn.nativemodules;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.utils.DYAppUtils;
import com.evmeto.module.rn.DYReactApplication;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

@ReactModule(name = DYRCTBuildConfigModule.MODULE_NAME)
public class DYRCTBuildConfigModule extends DYBaseJavaModule {
    public final static String MODULE_NAME = "DYBuildConfig";
    public DYRCTBuildConfigModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * VERSION_CODE is sent as a string, so 123 becomes "123", while DEBUG stays a boolean.
     */
    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        constants.put("DEBUG", DYEnvConfig.isDebug);
        constants.put("VERSION_CODE", DYAppUtils.getVersionCode() + "");
        return constants;
    }

    /**
     * Never rejects. The promise resolves with whatever bundle info the React host returns.
     */
    @ReactMethod
    public void getBundleInfo(Promise promise) {
        promise.resolve(DYReactApplication.getInstance().getReactHost().getBundlePath());
    }
}
