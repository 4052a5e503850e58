/*
 * Fallback callback used when a caller passes none: it only logs results and errors, and the
 * data-carrying onError overload stays the inherited empty method.
 */
package com.evmeto.sdk.bridge;

import com.alibaba.fastjson.JSONObject;
import com.orhanobut.logger.MasterLog;

public class DefaultBridgeCallback extends DYBridgeCallback {
    @Override
    public void onResult(JSONObject data) {
        MasterLog.e("callback 默认实现", data, "");
    }

    @Override
    public void onResult(JSONObject data, String message) {
        MasterLog.e("callback 默认实现", data, message);
    }

    @Override
    public void onError(int code, String msg) {
        MasterLog.e("callback 默认实现", code, msg);
    }
}
