/*
 * Forwards H5 analytics events to DYPointManager. event tracks a key alone, while performance
 * attaches the caller's "ext" map as DotExt data. Both reject a null or empty "key" before
 * tracking.
 */
package com.evmeto.module.bridge;

import android.content.Context;
import android.text.TextUtils;

import com.evmeto.sdk.bridge.BridgeHandler;
import com.evmeto.sdk.bridge.DYBridgeCallback;
import com.evmeto.sdk.dot2.DYPointManager;
import com.evmeto.sdk.dot2.DotExt;

import java.util.Map;

public class Tracker extends BridgeHandler {
    /**
     * 自定义H5统计
     *
     * @param context  上下文
     * @param params   h5调用时, 可能传递的参数
     * @param callback 回调方法
     */
    public static void event(Context context, Map params, DYBridgeCallback callback) {
        String key = (String) params.get("key");
        if (TextUtils.isEmpty(key)) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "key");
            return;
        }

        DYPointManager.getInstance().track(key);
        callback.onResult(null);
    }

    /**
     * 用于上报一些H5加载过程的自定义数据
     *
     * @param context  上下文
     * @param params   h5调用时, 可能传递的参数
     * @param callback 回调方法
     */
    public static void performance(Context context, Map params, DYBridgeCallback callback) {
        String key = (String) params.get("key");
        if (TextUtils.isEmpty(key)) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "key");
            return;
        }

        // The cast is unchecked. A missing "ext" leaves dotExt.ext null, and a value that is not a
        // Map throws ClassCastException.
        Map<String, Object> ext = (Map<String, Object>) params.get("ext");
        DotExt dotExt = new DotExt();
        dotExt.ext = ext;
        DYPointManager.getInstance().track(key, dotExt);

        callback.onResult(null);
    }
}
