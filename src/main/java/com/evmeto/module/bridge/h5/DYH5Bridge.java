/*
 * Exposes native bridge handlers to JavaScript in a WebView. Page scripts call dispatchInvocation
 * to get a synchronous return value, or dispatchEvent for calls with no return value; each call
 * passes a namespace, method name, JSON parameters and a callback id. Both methods parse the
 * parameters and, in release builds, reject four sensitive methods when the current page is
 * outside the domain white list. They then hand off to the inherited handleBridgeMessage with a
 * callback that answers the page through the WebView.
 */
package com.evmeto.module.bridge.h5;

import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.evmeto.api.h5.util.WebUtils;
import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.sdk.bridge.DYBridge;
import com.evmeto.sdk.bridge.DYBridgeCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class DYH5Bridge extends DYBridge {

    WebView mWebView;
    /**
     * Method names that require the current page to pass the domain white list in release builds.
     */
    List<String> mLimitMethods;

    /**
     * url is the first page's address, which AbstractDYWebActivity passes through reflection; the
     * white-list check reads the page's current URL instead.
     */
    public DYH5Bridge(WebView webView,String url) {
        mWebView = webView;
        initLimitMethods();
    }

    private void initLimitMethods(){
        mLimitMethods = new ArrayList<>();
        mLimitMethods.add("getToken");
        mLimitMethods.add("getUserInfo");
        mLimitMethods.add("getLongToken");
        mLimitMethods.add("appInfo");
    }

    private String getCurrentUrl() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return mWebView.getUrl();
        }
        FutureTask<String> task = new FutureTask<>(new Callable<String>() {
            @Override
            public String call() {
                return mWebView.getUrl();
            }
        });
        new Handler(Looper.getMainLooper()).post(task);
        try {
            return task.get();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getBridgeType() {
        return "H5";
    }

    /**
     * h5传递数据到bridge
     *
     * @param namespace
     * @param methodName
     * @param paramsJson
     * @param callbackId
     */
    @JavascriptInterface
    public String dispatchInvocation(String namespace,
                                             String methodName, String paramsJson, String callbackId) {


        DYBridgeCallback callback = new DYBridgeH5Callback(mWebView, callbackId);

        Map params = null;
        try {
            // A malformed JSON string reports ERROR_PARAMS_JSON to the page and returns null to
            // the script.
            params = JSON.parseObject(paramsJson, Map.class);

        } catch (Exception e) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_JSON, e.getMessage());
            if (DYEnvConfig.DEBUG) {
                e.printStackTrace();
            }
            return null;
        }

        // The check is skipped entirely in debug builds and for any method name outside
        // mLimitMethods.
        if(!DYEnvConfig.DEBUG && mLimitMethods.contains(methodName) && !WebUtils.isInDomainWhiteList(getCurrentUrl())){
            callback.onError(DYBridgeCallback.ERROR_PERMISSION,"url不在白名单");
            return null;
        }

        Object result = handleBridgeMessage(mWebView.getContext(), namespace, methodName, params, callback);

        // String is Serializable, so a String result "ok" comes back JSON-quoted as "\"ok\"".
        // Other objects fall through to String.valueOf, so a null result becomes the text "null".
        if (result instanceof Serializable || result instanceof Parcelable) {
            return JSON.toJSONString(result);
        }
        return String.valueOf(result);
    }

    /**
     * h5传递数据到bridge
     *
     * @param namespace
     * @param methodName
     * @param paramsJson
     * @param callbackId
     */
    @JavascriptInterface
    public  void dispatchEvent(String namespace,
                                      String methodName, String paramsJson, String callbackId) {
        DYBridgeCallback callback = new DYBridgeH5EventCallback(mWebView, callbackId);

        Map params = null;
        try {
            params = JSON.parseObject(paramsJson, Map.class);

        } catch (Exception e) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_JSON, e.getMessage());
            if (DYEnvConfig.DEBUG) {
                e.printStackTrace();
            }
            return;
        }

        if(!DYEnvConfig.DEBUG && mLimitMethods.contains(methodName) && !WebUtils.isInDomainWhiteList(getCurrentUrl())){
            callback.onError(DYBridgeCallback.ERROR_PERMISSION,"url不在白名单");
            return;
        }

        handleBridgeMessage(mWebView.getContext(), namespace, methodName, params, callback);

    }


}
