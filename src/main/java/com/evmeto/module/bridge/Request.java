/*
 * Runs network requests for bridge pages and reports the server run mode. fetchData fills in
 * missing parameter maps and picks an auth type. It then hands everything to FrontEndNetWorkUtils
 * and forwards either the raw response text or the error code and message to the callback.
 */
package com.evmeto.module.bridge;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.evmeto.module.bridge.net.FrontEndNetWorkUtils;
import com.evmeto.module.rn.utils.NumberUtil;
import com.evmeto.sdk.bridge.BridgeHandler;
import com.evmeto.sdk.bridge.DYBridgeCallback;
import com.evmeto.sdk.net.DYHostAPI;
import com.evmeto.sdk.net.callback.APISubscriber;

import java.util.HashMap;
import java.util.Map;

public class Request extends BridgeHandler {

    //网络请求
    public static void fetchData(Context context, Map params, final DYBridgeCallback callback) {
        String cgi = (String) params.get("host");
        Map reqParams = (Map) params.get("getParams");//get拼成方式
        Map postParams = (Map) params.get("postParams");//post参数（form表单形式）
        Map header = (Map) params.get("headerParams");

        // Absent query, form and header maps become empty ones, so the request helper never
        // receives null for them.
        if (reqParams == null) {
            reqParams = new HashMap();
        }
        if (postParams == null) {
            postParams = new HashMap();
        }
        if (header == null) {
            header = new HashMap();
        }
        // authType must be an Integer when present. A missing value gives "0" and a value of 2
        // gives "2".
        Integer authTypeInt = (Integer) params.get("authType");
        String cgiType;
        if (authTypeInt == null) {
            cgiType = String.valueOf(0);
        } else {
            cgiType = String.valueOf(authTypeInt);
        }


        String path = (String) params.get("path");
        // Only the query map is passed through NumberUtil.formatDoubleValues; the form and header
        // maps are sent as given.
        FrontEndNetWorkUtils.doRequest(cgiType, cgi, path, NumberUtil.formatDoubleValues(reqParams), postParams, header, new APISubscriber<String>() {
            @Override
            protected void onError(int errCode, String msg, Throwable throwable) {
                callback.onError(errCode, msg);
            }

            @Override
            public void onNext(String s) {
                JSONObject resParams = new JSONObject();
                // The response body is returned as a string under "response" and is not parsed.
                resParams.put("response", s);
                callback.onResult(resParams);
            }
        });
    }

    //获取网络环境配置
    public static void getNetConfig(Context context, Map reqParams, final DYBridgeCallback callback) {
        JSONObject resParams = new JSONObject();
        // runMode is read from DYHostAPI at the moment of the call.
        resParams.put("serverType", DYHostAPI.runMode);
        callback.onResult(resParams);
    }
}
