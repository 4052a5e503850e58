/*
 * Launches a WeChat mini program through the WeChat Open SDK and reports the outcome as a JSON
 * object whose data field holds one of three codes. launchMiniProgramFromJson parses a JSON string
 * for userName and path and hands them to launchMiniProgram. launchMiniProgram validates both
 * values, checks through DYShareUtils that WeChat is installed, then sends a WXLaunchMiniProgram
 * request. sendLaunchRequest makes the same send without validation or result. In DEBUG builds the
 * request's mini program type comes from a SpHelper store that setMiniProgramType writes.
 */
package com.evmeto.sdk.share.util;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.evmeto.lib.base.DYEnvConfig;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;

import tv.douyu.misc.helper.SpHelper;

/**
 * 微信小程序调起统一
 */

public class WXminiProgramHelper {

    public static final String WX_APP_ID = "YOUR_WX_APP_ID";//微信APP_ID

    public static final String KEY_USER_NAME = "userName";
    public static final String KEY_PATH = "path";


    /**
     * Codes placed under data: NOT_ATTEMPTED when WeChat is missing, FAILED for empty input or a
     * false sendReq, and SUCCESS when sendReq returns true.
     */
    public static final String RESULT_NOT_ATTEMPTED = "2";
    public static final String RESULT_FAILED = "1";
    public static final String RESULT_SUCCESS = "0";
    /**
     * 该方法通过服务器返回的字符串调起微信小程序
     *
     * @param miniProgramJson
     * @return
     */
    public static JSONObject launchMiniProgramFromJson(Activity context, String miniProgramJson) {
        JSONObject miniProgramJSONObject = JSONObject.parseObject(miniProgramJson);
        // A null parse result gives the failure code without any launch attempt.
        if (miniProgramJSONObject != null) {
            String userName = miniProgramJSONObject.getString(KEY_USER_NAME);  // 填小程序原始id
            String path = miniProgramJSONObject.getString(KEY_PATH);               //拉起小程序页面的可带参路径，不填默认拉起小程序首页
            return launchMiniProgram(context, userName, path);
        } else {
            return buildFailureResult();
        }
    }

    // 该方法通过服务器返回的字符串调起微信小程序
    public static JSONObject launchMiniProgram(Activity context, String userName, String path) {
        String result = RESULT_NOT_ATTEMPTED;
        JSONObject recallJson = new JSONObject();
        // Both values must be non-empty; otherwise the result is FAILED and neither the install
        // check nor the request happens.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(path)) {
            result = RESULT_FAILED;
        } else {
            IWXAPI api = null;
            // If WeChat is missing, checkPlatformInstalled shows a toast and result stays
            // RESULT_NOT_ATTEMPTED.
            if (DYShareUtils.checkPlatformInstalled(context, SHARE_MEDIA.WEIXIN)) {
                api = WXAPIFactory.createWXAPI(context, WX_APP_ID);
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = userName;
                req.path = path;
                // Only DEBUG builds set the type; other builds leave the request's own default.
                if (DYEnvConfig.DEBUG) {
                    req.miniprogramType = getMiniProgramType();
                }
                // sendReq's boolean result maps straight to SUCCESS or FAILED.
                result = api.sendReq(req) ? RESULT_SUCCESS : RESULT_FAILED;
            }
        }
        //0 成功 调起请求成功
        //1 失败 调起请求错误
        //2 没有尝试调起 微信不存在等原因
        recallJson.put("data", result);
        return recallJson;
    }

    public static JSONObject buildFailureResult() {
        //0 成功 调起请求成功
        //1 失败 调起请求错误
        //2 没有尝试调起 微信不存在等原因
        JSONObject recallJson = new JSONObject();
        recallJson.put("data", RESULT_FAILED);
        return recallJson;
    }

    /**
     * Sends without the empty-argument check and reports nothing, so a missing client shows only
     * the toast.
     */
    public static void sendLaunchRequest(Activity context, String userName, String path) {
        IWXAPI api = null;
        if (DYShareUtils.checkPlatformInstalled(context, SHARE_MEDIA.WEIXIN)) {
            api = WXAPIFactory.createWXAPI(context, WX_APP_ID);
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = userName;
            req.path = path;
            if (DYEnvConfig.DEBUG) {
                req.miniprogramType = getMiniProgramType();
            }
            api.sendReq(req);
        }
    }


    // DEBUG版本 保存想要启动类型 正式版本 体验版本   开发版本
    public static final String SP_DEBUG_NAME = "DebugSp";
    public static final String SP_MINI_TYPE_KEY = "DebugWXminiSp";

    public static void setMiniProgramType(int type) {
        new SpHelper(SP_DEBUG_NAME).putInt(SP_MINI_TYPE_KEY, type);
    }

    /**
     * Returns 0 when no type has been stored.
     */
    public static int getMiniProgramType() {
        return new SpHelper(SP_DEBUG_NAME).getInt(SP_MINI_TYPE_KEY, 0);
    }
}
