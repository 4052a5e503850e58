/*
 * Uses the same reply path as DYBridgeH5Callback, but for calls that arrive through dispatchEvent:
 * results and errors go to callbackToJs with the event flag set to true.
 */
package com.evmeto.module.bridge.h5;

import android.text.TextUtils;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.orhanobut.logger.MasterLog;

public class DYBridgeH5EventCallback extends DYAbstractH5Callback {

    DYBridgeH5EventCallback(WebView webView, String callbackId) {
        super(webView, callbackId);
    }

    @Override
    public void onResult(JSONObject result) {
        if(TextUtils.isEmpty(mCallbackId)) {
            MasterLog.g("callback is null,return");
            return;
        }
        // The true flag is the only difference from DYBridgeH5Callback's matching method.
        callbackToJs(true,RESULT_Ok, "", result);
    }

    @Override
    public void onResult(JSONObject result, String message) {
        if(TextUtils.isEmpty(mCallbackId)) {
            MasterLog.g("callback is null,return");
            return;
        }
        callbackToJs(true,RESULT_Ok,message, result);
    }

    @Override
    public void onError(int code, String message) {
        if(TextUtils.isEmpty(mCallbackId)) {
            MasterLog.g("callback is null,return");
            return;
        }
        // Errors carry an empty string as their payload.
        callbackToJs(true,code, message,"");
    }

}
