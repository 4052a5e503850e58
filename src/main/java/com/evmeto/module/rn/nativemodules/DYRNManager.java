/*
 * Lets JavaScript run and unregister native callbacks that the application's DYJsCallBackManager
 * keeps by id. The callback receives both the id and the map sent from JavaScript.
 */
package com.evmeto.module.rn.nativemodules;

import com.evmeto.module.rn.DYReactApplication;
import com.evmeto.module.rn.middles.DYJsCallBackManager;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;

import javax.annotation.Nonnull;

@ReactModule(name = DYRNManager.MODULE_NAME)
public class DYRNManager extends DYBaseJavaModule {
    // 要使用该模块，只需要设置该字段为该模块的名称
    public static final String MODULE_NAME = "DYRNManager";

    public DYRNManager(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void excuteCallback(String id, ReadableMap object) {
        // An id with no registered callback is ignored silently.
        DYJsCallBackManager.JsCallBack callBack = DYReactApplication.getInstance().getJsCallBackManager().get(id);
        if (callBack != null) {
            callBack.invoke(id, object);
        }
    }

    @ReactMethod
    public void removeCallback(String id) {
        // Removes the callback for this id from the application-wide manager.
        DYReactApplication.getInstance().getJsCallBackManager().unregister(id);
    }
}
