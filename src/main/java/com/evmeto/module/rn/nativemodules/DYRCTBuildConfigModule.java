/*
 * Gives JavaScript build facts under the name DYBuildConfig. Constants are returned from
 * getConstants, and a promise method lists the React host's bundles with their state and, where
 * present, their installed version.
 */
package com.evmeto.module.rn.nativemodules;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.utils.DYAppUtils;
import com.evmeto.module.rn.DYReactApplication;
import com.evmeto.module.rn.update.DYBundleInfo;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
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

    @Override
    public Map<String, Object> getConstants() {
        // Values are read whenever React asks for constants. DEBUG stays a boolean, while
        // VERSION_CODE becomes a string by appending "", so 1234 becomes "1234".
        final Map<String, Object> constants = new HashMap<>();
        constants.put("DEBUG", DYEnvConfig.isDebug);
        constants.put("VERSION_CODE", DYAppUtils.getVersionCode() + "");
        return constants;
    }

    /**
     * Never rejects. The promise resolves with the bundle infos the React host holds: appCode,
     * state and the installed versionName/versionCode of each.
     */
    @ReactMethod
    public void getBundleInfo(Promise promise) {
        WritableArray bundleInfos = Arguments.createArray();
        // Each DYBundleInfo becomes one map in the resolved array, and its state is sent as the
        // enum constant's name.
        for (DYBundleInfo info : DYReactApplication.getInstance().getReactHost().getBundleInfos()) {
            WritableMap bundleInfo = Arguments.createMap();
            bundleInfo.putString("appCode", info.bundle.getAppCode());
            bundleInfo.putString("state", info.state.name());
            // When a bundle has no local config, versionName and versionCode are left out of the
            // map entirely rather than set to null, so JavaScript must treat them as optional.
            if (info.localConfig != null) {
                bundleInfo.putString("versionName", info.localConfig.versionName);
                bundleInfo.putInt("versionCode", info.localConfig.versionCode);
            }
            bundleInfos.pushMap(bundleInfo);
        }
        promise.resolve(bundleInfos);
    }
}
