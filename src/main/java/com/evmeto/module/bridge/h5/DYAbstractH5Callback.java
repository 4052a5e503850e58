package com.evmeto.module.bridge.h5;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evmeto.sdk.bridge.DYBridgeCallback;

/**
 * Answers the page that called DYBridge: the reply {"code","msg","data"} goes to the page's
 * DYJSBridge object, to invokeCallback for a dispatchInvocation and to invokeEvent for a
 * dispatchEvent, with the callback id the page gave. Runs the script on the main thread, since
 * the page's calls arrive on the WebView's JS thread.
 */
public abstract class DYAbstractH5Callback extends DYBridgeCallback {

    private static final String JS_CALLBACK = "DYJSBridge.invokeCallback";
    private static final String JS_EVENT = "DYJSBridge.invokeEvent";

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    protected final WebView mWebView;
    protected final String mCallbackId;

    public DYAbstractH5Callback(WebView webView, String callbackId) {
        mWebView = webView;
        mCallbackId = callbackId;
    }

    protected void callbackToJs(boolean event, int code, String msg, Object data) {
        JSONObject reply = new JSONObject();
        reply.put("code", code);
        reply.put("msg", msg == null ? "" : msg);
        reply.put("data", data == null ? "" : data);
        final String script = (event ? JS_EVENT : JS_CALLBACK) + "(" + JSON.toJSONString(mCallbackId) + ","
                + reply.toJSONString() + ")";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mWebView.evaluateJavascript(script, null);
        } else {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.evaluateJavascript(script, null);
                }
            });
        }
    }
}
