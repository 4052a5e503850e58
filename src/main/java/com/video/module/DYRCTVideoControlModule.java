/*
 * React Native native module that JavaScript finds under the name in MODULE_NAME, which getName
 * returns to the bridge. Its single bridge method, destory, writes the tag it is given to the log
 * and changes no state; it keeps no fields beyond the name constant.
 */
package com.video.module;

import com.evmeto.module.rn.nativemodules.DYBaseJavaModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.orhanobut.logger.MasterLog;

import javax.annotation.Nonnull;

@ReactModule(name = DYRCTVideoControlModule.MODULE_NAME)
public class DYRCTVideoControlModule extends DYBaseJavaModule {

    public static final String MODULE_NAME = "DYRCTVideoControl";

    public DYRCTVideoControlModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void destory(String tag){
        MasterLog.g("ReactNativeJS", "DYRCTVideoControl,destory" + tag);
    }

}
