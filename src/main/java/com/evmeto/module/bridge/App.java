/*
 * Answers bridge queries about the host app. Each static handler ignores the context and params,
 * fills a JSON object from app-info, device-id, manifest or server-time utilities, and hands it to
 * the callback at once.
 */
package com.evmeto.module.bridge;

import android.content.Context;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.evmeto.lib.utils.DYAppUtils;
import com.evmeto.lib.utils.DYManifestUtil;
import com.evmeto.lib.utils.DYUUIDUtils;
import com.evmeto.sdk.bridge.BridgeHandler;
import com.evmeto.sdk.bridge.DYBridgeCallback;
import com.evmeto.sdk.net.DYNetTime;

import java.util.Map;

public class App extends BridgeHandler {
    //获取app的基本信息，如版本号，构建号
    public static void appInfo(Context context, Map params, DYBridgeCallback callback) {
        JSONObject resParams = new JSONObject();
        resParams.put("appName", DYAppUtils.getAppName());//应用名称
        resParams.put("bundleID", DYAppUtils.getBundleId());//构建号
        resParams.put("did", DYUUIDUtils.getUuid());//唯一标识
        // Flag 2 is Base64.NO_WRAP, so the encoded id carries no line breaks. The id bytes come
        // from the platform default charset.
        resParams.put("base64Did", new String(Base64.encode(DYUUIDUtils.getUuid().getBytes(), 2)));//base64唯一标识
        resParams.put("appVersion", DYAppUtils.getVersionName());//內部版本号
        // The version code is sent here as text, while versionCode below puts the same value as a
        // number.
        resParams.put("appVersionCode", String.valueOf(DYAppUtils.getVersionCode()));//应用版本
        callback.onResult(resParams);
    }

    //获取服务器时间
    public static void serverTime(Context context, Map params, DYBridgeCallback callback) {
        JSONObject resParams = new JSONObject();
        // Server time in seconds is sent as decimal text, not as a number.
        resParams.put("serverTime", String.valueOf(DYNetTime.getServerTimeSeconds()));
        callback.onResult(resParams);
    }

    //获取渠道ID
    public static void channelId(Context context, Map params, DYBridgeCallback callback) {
        JSONObject resParams = new JSONObject();
        resParams.put("channelId", DYManifestUtil.getChannel());
        callback.onResult(resParams);
    }

    //获取版本号
    public static void versionCode(Context context, Map params, DYBridgeCallback callback) {
        JSONObject resParams = new JSONObject();
        resParams.put("versionCode", DYAppUtils.getVersionCode());
        callback.onResult(resParams);
    }
}
