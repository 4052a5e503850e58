/*
 * Native device services for H5 pages, each answering through the bridge callback. The handlers
 * return device identity and screen size, copy text to the clipboard, check whether a package is
 * installed, and launch an installed app. locateCoordinate is asynchronous. It first asks for
 * location permission and starts a location request only when permission is granted. The request's
 * listener then answers the callback once, with coordinates or an error. In the other handlers a
 * missing required parameter is reported before any system call is made.
 */
package com.evmeto.module.bridge;

import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.location.core.Location;
import com.evmeto.lib.location.core.LocationListener;
import com.evmeto.lib.location.core.LocationRequest;
import com.evmeto.lib.location.core.LocationRequestFactory;
import com.evmeto.lib.utils.DYActivityUtils;
import com.evmeto.lib.utils.DYAppUtils;
import com.evmeto.lib.utils.DYDeviceUtils;
import com.evmeto.lib.utils.DYUUIDUtils;
import com.evmeto.lib.utils.DYWindowUtils;
import com.evmeto.module.base.manager.LocationPermissionManager;
import com.evmeto.sdk.bridge.BridgeHandler;
import com.evmeto.sdk.bridge.DYBridgeCallback;

import java.util.Map;

/**
 * Inside this package the simple name System resolves to this class rather than java.lang.System,
 * because package members take precedence over the implicit java.lang import, so the JDK class
 * must be written fully qualified here.
 */
public class System extends BridgeHandler {

    /**
     * 获取手机设备相关信息(uuid、机型、系统版本等)
     *
     * @param context  上下文
     * @param params   h5调用时,可能传递的参数
     * @param callback 回调方法
     */
    public static void getDeviceInfo(Context context, Map params, DYBridgeCallback callback) {
        // Manufacturer is sent as "deviceType" and model as "deviceVersion". Every key is filled,
        // and params are not read.
        JSONObject result = new JSONObject();
        result.put("uuid", DYUUIDUtils.getUuid());
        result.put("deviceType", DYDeviceUtils.getManufacturer());
        result.put("deviceVersion", DYDeviceUtils.getDeviceModel());
        result.put("systemName", DYDeviceUtils.getSystemName());
        result.put("systemVersion", DYDeviceUtils.getOsVersion());


        callback.onResult(result);
    }

    /**
     * 复制给定内容到剪切板
     *
     * @param context  上下文
     * @param params   h5调用时,可能传递的参数
     * @param callback 回调方法
     */
    public static void copyText(Context context, Map params, DYBridgeCallback callback) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // There is no missing-key check here: the "text" value is cast straight to CharSequence,
        // so a non-string value throws ClassCastException.
        cmb.setText((CharSequence) params.get("text"));
        callback.onResult(null);
    }

    /**
     * 查询某个app是否安装
     *
     * @param context  上下文
     * @param params   h5调用时,可能传递的参数
     * @param callback 回调方法
     */
    public static void isInstall(Context context, Map params, DYBridgeCallback callback) {
        String packageName = (String) params.get("package");
        if (TextUtils.isEmpty(packageName)) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "package");
            return;
        }

        // -999 表示未安装
        boolean install = DYAppUtils.getInstallState(packageName) != -999;

        // install is true for any state other than the -999 sentinel described above.
        JSONObject result = new JSONObject();
        result.put("install", install);

        callback.onResult(result);
    }

    /**
     * 跳转给定packageName的app, 如果未安装, 可通过callback告知h5异常信息
     *
     * @param context  上下文
     * @param params   h5调用时,可能传递的参数
     * @param callback 回调方法
     */
    public static void openApp(Context context, Map params, DYBridgeCallback callback) {
        String packageName = (String) params.get("package");
        if (TextUtils.isEmpty(packageName)) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "package");
            return;
        }

        // Installation is checked twice with the same error message. Even when the package is
        // installed, getLaunchIntentForPackage returns null if it has no launcher entry, and that
        // case is reported as not installed too.
        int installStatus = DYAppUtils.getInstallState(packageName);
        if (installStatus == -999) {
            callback.onError(DYBridgeCallback.ERROR_UNKNOWN, "app not install");
            return;
        }

        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (null == intent) {
            callback.onError(DYBridgeCallback.ERROR_UNKNOWN, "app not install");
            return;
        }

        context.startActivity(intent);

        // Success is reported after startActivity returns, not after the other app has actually
        // appeared.
        callback.onResult(null);
    }

    /**
     * 获取设备屏幕尺寸
     *
     * @param context  上下文
     * @param params   h5调用时,可能传递的参数
     * @param callback 回调方法
     */
    public static void getScreenSize(Context context, Map params, DYBridgeCallback callback) {
        JSONObject result = new JSONObject();

        // Both sizes come from DYWindowUtils, and the passed context and params are not used.
        result.put("screenWidth", DYWindowUtils.getScreenWidth());
        result.put("screenHeight", DYWindowUtils.getScreenHeight());

        callback.onResult(result);
    }

    /**
     * 请求用户当前位置相关接口
     *
     * @param context  上下文
     * @param params   h5调用时,可能传递的参数
     * @param callback 回调方法
     */
    public static void locateCoordinate(final Context context, Map params, final DYBridgeCallback callback) {
        // This returns at once. The bridge callback is answered later from the permission
        // listener, or from the location listener when permission is granted.
        LocationPermissionManager.requestLocationPermission(DYActivityUtils.getActivity(context), new LocationPermissionManager.OnLocationPermissionListener() {
            @Override
            public void onLocationPermissionGranted() {
                // The request is built from the application context held in DYEnvConfig, not from
                // the caller's context.
                final LocationRequest mLocationRequest = new LocationRequestFactory().create(DYEnvConfig.application, 4);
                mLocationRequest.startLocation(new LocationListener() {
                    @Override
                    public void onLocateSuccess(Location location) {
                        // The listener detaches itself before answering, on both success and
                        // failure, so that later locate events are not delivered to it.
                        mLocationRequest.removeLocationListener(this);

                        JSONObject result = new JSONObject();
                        result.put("longitude", location.getLongitude());
                        result.put("latitude", location.getLatitude());

                        callback.onResult(result);
                    }

                    @Override
                    public void onLocateFail(int code, String msg) {
                        mLocationRequest.removeLocationListener(this);

                        callback.onError(DYBridgeCallback.ERROR_UNKNOWN, msg);
                    }
                });
            }

            @Override
            public void onLocationPermissionDenied() {
                // A denied permission is reported with ERROR_ACTIVE_INTERVAL. Locate failures use
                // ERROR_UNKNOWN, so H5 pages can tell the two apart.
                callback.onError(DYBridgeCallback.ERROR_ACTIVE_INTERVAL, "定位权限关闭");
            }
        });
    }

}
