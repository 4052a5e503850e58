/*
 * Bridge handlers that let H5 pages trigger sharing, third-party platform binding and WeChat mini
 * program launches. Each one receives the caller's context, a parameter map and a callback. It
 * first requires the context to be an Activity, and on any failure it reports through
 * callback.onError and returns early. share hands the whole map to the H5 module provider, which
 * the router resolves. gotoWXmini serializes the map to JSON for the mini program helper and turns
 * the helper's "data" code into success or an error.
 */
package com.evmeto.module.bridge;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evmeto.api.h5.IModuleH5Provider;
import com.evmeto.lib.dyrouter.api.DYRouter;
import com.evmeto.sdk.bridge.BridgeHandler;
import com.evmeto.sdk.bridge.DYBridgeCallback;
import com.evmeto.sdk.share.util.WXminiProgramHelper;

import java.util.Map;

public class Share extends BridgeHandler {

    /**
     * 分享业务接口，将参数交给 H5 模块处理
     */
    public static void share(Context context, Map params, DYBridgeCallback callback) {
        if (!(context instanceof Activity)) {
            callback.onError(DYBridgeCallback.ERROR_UNKNOWN, "context error");
            return;
        }

        // An empty map is rejected here, so the H5 provider is never opened without parameters.
        if (params.isEmpty()) {
            callback.onError(DYBridgeCallback.ERROR_UNKNOWN, "params is empty");
            return;
        }

        // The Activity cast relies on the instanceof check above. The provider implementation is
        // looked up by interface through the router.
        DYRouter.getInstance().navigation(IModuleH5Provider.class).openWithParams((Activity) context, params);

        callback.onResult(null);
    }

    /**
     * 三方平台绑定，目前只校验参数
     */
    public static void bindPlatform(Context context, Map params, DYBridgeCallback callback) {
        if (!(context instanceof Activity)) {
            callback.onError(DYBridgeCallback.ERROR_UNKNOWN, "context error");
            return;
        }
        // A missing "type" yields null and the params-not-found error. A value of another type,
        // such as a String, throws ClassCastException at this cast.
        Integer platform = ((Integer) params.get("type"));
        if (platform == null) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "type");
            return;
        }

    }

    /**
     * 小程序跳转
     */
    public static String gotoWXmini(Context context, Map params, DYBridgeCallback callback) {
        if (!(context instanceof Activity)) {
            callback.onError(DYBridgeCallback.ERROR_UNKNOWN, "context error");
            return "";
        }
        JSONObject result = WXminiProgramHelper.launchMiniProgramFromJson((Activity) context, JSON.toJSONString(params));

        // Only the string "0" counts as success. Any other code is parsed as the integer error
        // code; for example "-2" becomes onError(-2, "").
        String dataCode = result.getString("data");
        if ("0".equals(dataCode)) {
            callback.onResult(result);
        } else {
            callback.onError(Integer.valueOf(dataCode), "");
        }

        // The helper's result is returned as a JSON string whether the launch succeeded or not;
        // the early return above gives an empty string.
        return result.toJSONString();
    }
}
