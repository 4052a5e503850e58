/*
 * Groups device, app, clipboard, image-saving and server-time helpers for JavaScript. The lookups
 * fill a WritableMap and resolve it at once. dyShareInfo and showLoginView reject with code "-1".
 * gotoRoom, gotoVideo, gotoWeb and sendCppMsg log the params they receive.
 */
package com.evmeto.module.rn.nativemodules;

import android.app.Activity;
import android.content.Context;
import android.text.ClipboardManager;
import android.util.Base64;

import com.evmeto.lib.utils.DYAppUtils;
import com.evmeto.lib.utils.DYDeviceUtils;
import com.evmeto.lib.utils.DYUUIDUtils;
import com.evmeto.lib.utils.ToastUtils;
import com.evmeto.module.rn.common.Arguments;
import com.evmeto.module.rn.event.SaveImagePromiseWrapper;
import com.evmeto.sdk.net.DYNetTime;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.orhanobut.logger.MasterLog;

import tv.douyu.base.DYJavaScriptInterface;
import tv.douyu.model.bean.JsSaveImgBean;

/**
 * 有一些RN提出来但是内部没有的功能统一放到这里
 */
@ReactModule(name = DYRNCommonAPIModule.MODULE_NAME)
public class DYRNCommonAPIModule extends DYBaseJavaModule {
    public static final String MODULE_NAME = "DYRNCommonAPI";
    private static final String TAG = "DYRNCommonAPI";

    public DYRNCommonAPIModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    //获取设备信息
    @ReactMethod
    public void getDeviceInfo(Promise promise){

        // idfa carries the UUID from DYUUIDUtils, and both deviceVersion and systemVersion carry
        // getOsVersion.
        WritableMap params = Arguments.createMap();

        params.putString("idfa", DYUUIDUtils.getUuid());
        params.putString("deviceType", DYDeviceUtils.getDeviceModel());
        params.putString("deviceVersion", DYDeviceUtils.getOsVersion());
        params.putString("systemName", DYDeviceUtils.getSystemName());
        params.putString("systemVersion", DYDeviceUtils.getOsVersion());
        promise.resolve(params);
    }

    //获取App信息
    @ReactMethod
    public void getAppInfo(Promise promise){
        WritableMap writableMap = Arguments.createMap();

        writableMap.putString("appName",DYAppUtils.getAppName());
        writableMap.putString("bundleID", DYAppUtils.getBundleId());
        writableMap.putString("did",DYUUIDUtils.getUuid());
        // did holds the raw UUID, and base64Did holds its bytes Base64-encoded with NO_WRAP so the
        // string has no line breaks.
        byte[] encode = Base64.encode(DYUUIDUtils.getUuid().getBytes(), Base64.NO_WRAP);
        writableMap.putString("base64Did", new String(encode));
        writableMap.putString("appVersion",DYAppUtils.getVersionName());
        // The version code is sent as a string, like every other field in this map.
        writableMap.putString("appVersionCode",String.valueOf(DYAppUtils.getVersionCode()));
        promise.resolve(writableMap);
    }

    //分享
    @ReactMethod
    public void dyShareInfo(ReadableMap params, Promise promise){
        MasterLog.g(TAG, "dyShareInfo:" + params);
        // Rejecting with "-1" gives JavaScript callers an error instead of a promise that never
        // settles.
        promise.reject("-1", "dyShareInfo is not supported");
    }


    //进入房间
    @ReactMethod
    public void gotoRoom(ReadableMap params){
        MasterLog.g(TAG, "gotoRoom:" + params);
    }

    //进入视频
    @ReactMethod
    public void gotoVideo(ReadableMap params){
        MasterLog.g(TAG, "gotoVideo:" + params);
    }

    //复制内容
    @ReactMethod
    public void setCopyText(ReadableMap params){
        MasterLog.g(TAG,"setCopyText:"+ params);
        // Any failure, including no current activity, is caught and printed, and then neither the
        // clipboard nor the toast is touched.
        try {
            final Activity activity = getCurrentActivity();
            ((ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE)).setText(params.getString("copyText"));
            // The confirmation toast is posted to the activity's UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show("复制成功");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //保存图片
    @ReactMethod
    public void setSaveImg(ReadableMap params,Promise promise){
        MasterLog.g(TAG,"setSaveImg:"+params);
        // settled by the save's result (SaveImageEvent)
        String img = params.hasKey("img") ? params.getString("img") : null;
        // A missing img key means null and a missing type means 0; the same values go to the
        // wrapper and to the JsSaveImgBean.
        int type = params.hasKey("type") ? params.getInt("type") : 0;
        new SaveImagePromiseWrapper(promise, img, type);
        Activity activity = getCurrentActivity();
        // Falls back to the application context when no activity is current.
        DYJavaScriptInterface.saveImage(activity != null ? activity : getReactApplicationContext(), new JsSaveImgBean(type, img), true);
    }

    //登录
    @ReactMethod
    public void showLoginView(Promise promise){
        MasterLog.g(TAG,"showLoginView:");
        promise.reject("-1", "showLoginView is not supported");
    }

    //进入h5页面
    @ReactMethod
    public void gotoWeb(ReadableMap params){
        MasterLog.g(TAG,"gotoWeb:"+params);
    }

    //发送cpp消息
    @ReactMethod
    public void sendCppMsg(ReadableMap params){
        MasterLog.g(TAG,"sendCppMsg:"+params);
    }

    @ReactMethod
    public void getNetworkTime(Promise promise){
        // Server time in milliseconds is sent as a decimal string under "time", e.g. 12345 becomes
        // "12345".
        long serverTime = DYNetTime.getServerTimeMillis();
        String time = String.valueOf(serverTime);
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("time", time);
        MasterLog.g(TAG,"getNetworkTime " +time);
        promise.resolve(writableMap);
    }

}
