package com.evmeto.sdk.bridge;

import com.alibaba.fastjson.JSONObject;

/**
 * Result sink for bridge calls. The dispatcher reports failures through onError(int, String) only,
 * with an empty message except ERROR_UNKNOWN, which carries the exception message.
 */
public abstract class DYBridgeCallback {
    public static int RESULT_Ok = 0;//success

    public static int ERROR_UNKNOWN = 10000;//未知错误
    public static int ERROR_NO_CLASS = 10101;//module 不存在
    public static int ERROR_NO_METHOD = 10102;//method 不存在
    public static int ERROR_INVOKE = 10103;//method 调用失败
    public static int ERROR_PARAMS_JSON = 10201;//params json 数据有误
    public static int ERROR_PARAMS_NOT_FOUND = 10202;//参数缺失
    public static int ERROR_PERMISSION = 10301;//没有权限
    public static int ERROR_ACTIVE_INTERVAL = -10000;// 定时器

    /**
     * @param code 错误码
     * @param msg  错误信息
     */
    public abstract void onError(int code, String msg);

    /**
     * 错误回调，附带data
     * @param code 错误码
     * @param msg  错误信息
     * @param data  附带的数据
     */
    public void onError(int code, String msg, JSONObject data){

    }

    /**
     * 成功回调
     *
     * @param data 附带的数据
     */
    public abstract void onResult(JSONObject data);


    /**
     * 成功回调，额外添加message信息
     *
     * @param data    附带的数据
     * @param message 说明信息
     */
    public abstract void onResult(JSONObject data, String message);

}
