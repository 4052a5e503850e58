/*
 * Pushes native-side events and data into the React Native JavaScript layer. Every public method
 * first gets the current ReactContext from DYReactApplication's host. When that context is null,
 * the method logs and returns false. Otherwise it calls one JavaScript module interface and
 * returns true: the app event emitter, the device event emitter, or a bridge module for
 * navigation, bundle config, activity info or activity messages. The boolean only reports whether
 * a context existed at call time, not whether JavaScript handled anything. The navigator pop and
 * push methods share the event name "RNEventTypeNavigator" and are told apart only by the "_event"
 * field of the payload.
 */
package com.evmeto.module.rn.helper;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.evmeto.module.rn.DYReactApplication;
import com.evmeto.module.rn.common.DYRnViewType;
import com.evmeto.module.rn.jsmodules.DYBundleConfigModule;
import com.evmeto.module.rn.jsmodules.DYRNActivityInfoCenter;
import com.evmeto.module.rn.jsmodules.DYRNActivityMessage;
import com.evmeto.module.rn.jsmodules.DYRNFramework_ActivityMessage;
import com.evmeto.module.rn.jsmodules.DYRNFramework_InfoCenter;
import com.evmeto.module.rn.jsmodules.JSBridgeNavigationModule;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;
import com.imagepicker.utils.JsonToReactUtils;
import com.orhanobut.logger.MasterLog;

import java.util.HashMap;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import tv.douyu.misc.helper.SpHelper;

/**
 * 向RN 发送Event的消息
 */
public class JsEventHelper {

    private static String mapEnterPlaylistBoommarkPage = "map_enter_playlist_boommark_page";

    private static String keyEnterPlaylistBoommarkPage = "key_enter_playlist_boommark_page";

    /**
     * 发送Navigator Pop到JS
     */

    public static boolean sendNavigatorPop(@Nullable Bundle data) {
        boolean flag = false;
        ReactContext reactContext = DYReactApplication.getInstance().getReactHost().getReactContext();
        if (reactContext == null) {
            MasterLog.d("DYReactApplication", "sendNavigatorPopEventToJs failed :react context is null");
        } else {
            // With a null bundle the type falls back to REACT_ROOT's type and the tag is null; a
            // bundle without "type" also gets REACT_ROOT's type, and a bundle without "screen"
            // gives a null tag.
            int type = data == null ? DYRnViewType.REACT_ROOT.getType() : data.getInt("type", DYRnViewType.REACT_ROOT.getType());
            String tag = data == null ? null : data.getString("screen");
            WritableMap params = Arguments.createMap();
            params.putString("_event", "RNEventTypeNavigatorPop");
            params.putString("tag", tag);
            params.putInt("type", type);
            // Pop and push both emit "RNEventTypeNavigator" through RCTNativeAppEventEmitter, so
            // the "_event" string is the only thing that separates the two for a JS listener.
            reactContext.getJSModule(RCTNativeAppEventEmitter.class).emit("RNEventTypeNavigator", params);
            flag = true;
        }
        return flag;
    }

    /**
     * Builds the same payload as the Bundle overload, but the caller supplies type and tag
     * directly, so no REACT_ROOT default is applied and a null tag is sent as is.
     */
    public static boolean sendNavigatorPop(int type, @Nullable String tag) {
        boolean flag = false;
        ReactContext reactContext = DYReactApplication.getInstance().getReactHost().getReactContext();
        if (reactContext == null) {
            MasterLog.d("DYReactApplication", "sendNavigatorPopEventToJs failed :react context is null");
        } else {
            WritableMap params = Arguments.createMap();
            params.putString("_event", "RNEventTypeNavigatorPop");
            params.putString("tag", tag);
            params.putInt("type", type);
            reactContext.getJSModule(RCTNativeAppEventEmitter.class).emit("RNEventTypeNavigator", params);
            flag = true;

        }
        return flag;
    }

    /**
     * 发送Navigator Push到JS
     */
    public static boolean sendNavigatorPush(@Nullable Bundle data) {
        boolean flag = false;
        ReactContext reactContext = DYReactApplication.getInstance().getReactHost().getReactContext();
        if (reactContext == null) {
            MasterLog.d("DYReactApplication", "sendNavigatorPopEventToJs failed :react context is null");
        } else {
            // Uses the same defaulting as the pop overload: a null bundle or a missing "type"
            // gives REACT_ROOT's type, and a missing "screen" gives a null tag.
            int type = data == null ? DYRnViewType.REACT_ROOT.getType() : data.getInt("type", DYRnViewType.REACT_ROOT.getType());
            String tag = data == null ? null : data.getString("screen");
            WritableMap params = Arguments.createMap();
            params.putString("_event", "RNEventTypeNavigatorPush");
            params.putString("tag", tag);
            params.putInt("type", type);
            reactContext.getJSModule(RCTNativeAppEventEmitter.class).emit("RNEventTypeNavigator", params);
            flag = true;
        }
        return flag;
    }

    /**
     * Push counterpart of the int/String pop overload; the payload differs only in its "_event"
     * value.
     */
    public static boolean sendNavigatorPush(int type, @Nullable String tag) {
        boolean flag = false;
        ReactContext reactContext = DYReactApplication.getInstance().getReactHost().getReactContext();
        if (reactContext == null) {
            MasterLog.d("DYReactApplication", "sendNavigatorPopEventToJs failed :react context is null");
        } else {
            WritableMap params = Arguments.createMap();
            params.putString("_event", "RNEventTypeNavigatorPush");
            params.putString("tag", tag);
            params.putInt("type", type);
            reactContext.getJSModule(RCTNativeAppEventEmitter.class).emit("RNEventTypeNavigator", params);
            flag = true;
        }
        return flag;
    }

    /**
     * The result depends only on whether a ReactContext exists at this moment; the type argument
     * is not read.
     */
    public static boolean isReactContextAvailable(int type) {
        boolean flag = false;
        ReactContext reactContext = DYReactApplication.getInstance().getReactHost().getReactContext();
        if (reactContext == null) {
            MasterLog.d("DYReactApplication", "sendNavigatorPopEventToJs failed :react context is null");
        } else {
            flag = true;

        }
        return flag;
    }

    //支付消息
    public static boolean sendPayYuChiSucceed() {
        boolean flag = false;
        ReactContext reactContext = DYReactApplication.getInstance().getReactHost().getReactContext();
        if (reactContext == null) {
            MasterLog.d("DYReactApplication", "sendNavigatorPopEventToJs failed :react context is null");
        } else {
            WritableMap map = Arguments.createMap();
            map.putString("_event", "DYPayYuChiSucceed");
            // Unlike the navigator events, this goes through RCTDeviceEventEmitter, and the event
            // name is repeated inside the map under "_event".
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("DYPayYuChiSucceed", map);
            flag = true;
        }

        return flag;

    }

    /**
     * 通知js层，屏幕状态更改
     */
    public static boolean sendOrientationChanged(boolean isLandscape) {
        boolean flag = false;
        ReactContext reactContext = DYReactApplication.getInstance().getReactHost().getReactContext();
        if (reactContext == null) {
            MasterLog.d("DYReactApplication", "sendOrientationChanged failed :react context is null");
        } else {
            // The boolean itself is the event payload, not a map, so JS receives a bare true or
            // false.
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).
                    emit("RNEventTypeOrientationChanged", isLandscape);
            flag = true;
        }

        return flag;
    }


    /**
     * 设置rn跳转到新的页面
     */
    public static boolean navigate2(String screen, Bundle data) {
        boolean flag = false;
        ReactContext reactContext = DYReactApplication.getInstance().getReactHost().getReactContext();
        if (reactContext == null) {
            MasterLog.d("DYReactApplication", "sendNavigatorPopEventToJs failed :react context is null");
        } else {
            // Arguments.fromBundle turns the bundle's entries into a WritableMap, which goes with
            // the screen name to JSBridgeNavigationModule.navigate instead of being emitted as an
            // event.
            WritableMap params = Arguments.fromBundle(data);
            reactContext.getJSModule(JSBridgeNavigationModule.class).navigate(screen, params);
            flag = true;
        }

        return flag;
    }

    //向JS设置应用配置（h5Ident）
    public static boolean setRnAppConfig(String env) {
        boolean flag = false;
        ReactContext reactContext = DYReactApplication.getInstance().getReactHost().getReactContext();
        if (reactContext == null) {
            MasterLog.d("DYReactApplication", "setRnAppConfig failed :react context is null");
        } else {
            try {
                HashMap<String, String> map = new HashMap<>();
                // h5Ident is read with an empty-string default, so the map sent to setSwitchInfo
                // always contains the "h5Ident" key.
                map.put("h5Ident",(new SpHelper().getString("h5Ident","")));
                // The map goes through a fastjson string and then an org.json JSONObject, because
                // JsonToReactUtils takes a JSONObject.
                JSONObject jsonObject = new JSONObject(JSON.toJSONString(map));
                WritableMap params = JsonToReactUtils.convertJsonToMap(jsonObject);
                reactContext.getJSModule(DYBundleConfigModule.class).setSwitchInfo(params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // flag is set after the try block, so when a JSONException is caught and printed the
            // method still returns true.
            flag = true;
        }

        return flag;
    }


    //通知个人信息更改
    public static boolean sendUserInfoPageUpdate() {
        boolean flag = false;
        ReactContext reactContext = DYReactApplication.getInstance().getReactHost().getReactContext();
        if (reactContext == null) {
            MasterLog.d("DYReactApplication", "sendUserInfoPageUpdateEventToJs failed :react context is null");
        } else {
            WritableMap map = Arguments.createMap();
            // The same name serves as both the emitted event name and the "_event" field,
            // following the pattern of sendPayYuChiSucceed.
            map.putString("_event", "personalInfoPageUpdate");
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("personalInfoPageUpdate", map);
            flag = true;
        }

        return flag;

    }

    /**
     * 透传到 js 的活动消息数据
     *
     * @param data 透传数据
     * @return true 投放成功，false 投放失败
     */
    public static boolean sendActivityInfoMessage(WritableMap data) {
        boolean flag = false;
        ReactContext reactContext = DYReactApplication.getInstance().getReactHost().getReactContext();
        if (reactContext == null) {
            MasterLog.d("DYReactApplication", "sendActivityInfoMessage failed :react context is null");
        } else {
            MasterLog.g("ReactNativeJS", "sendActivityInfoMessage " + data);
            // The map is logged under the ReactNativeJS tag and then passed unchanged to
            // DYRNActivityInfoCenter.postActivityInfo.
            reactContext.getJSModule(DYRNActivityInfoCenter.class).postActivityInfo(data);
            flag = true;
        }
        return flag;
    }

    /**
     * 透传数据到 js
     */
    public static boolean sendActivityBaseMessage(WritableMap data) {
        boolean flag = false;
        ReactContext reactContext = DYReactApplication.getInstance().getReactHost().getReactContext();
        if (reactContext == null) {
            MasterLog.d("DYReactApplication", "sendActivityInfoMessage failed :react context is null");
        } else {
            MasterLog.g("ReactNativeJS", "sendActivityBaseMessage " + data);
            // Same flow as sendActivityInfoMessage, but the data goes to
            // DYRNFramework_InfoCenter.postInfo.
            reactContext.getJSModule(DYRNFramework_InfoCenter.class).postInfo(data);
            flag = true;
        }
        return flag;
    }

    /**
     * 注册 socket 通知，js 端可以接收透传消息
     */
    public static boolean registerSocketMessage() {
        MasterLog.d("ReactNativeJS", "registerSocketMessageInJs");
        boolean flag = false;
        ReactContext reactContext = DYReactApplication.getInstance().getReactHost().getReactContext();
        if (reactContext == null) {
            MasterLog.d("DYReactApplication", "registerSocketMessageInJs failed :react context is null");
        } else {
            // register takes no arguments; unRegisterSocketMessage calls unregister on this same
            // DYRNActivityMessage module.
            reactContext.getJSModule(DYRNActivityMessage.class).register();
            flag = true;
        }
        return flag;
    }

    /**
     * 反注册 socket 通知，js 端不再接收透传消息
     */
    public static boolean unRegisterSocketMessage() {
        MasterLog.d("ReactNativeJS", "unRegisterSocketMessageInJs");
        boolean flag = false;
        ReactContext reactContext = DYReactApplication.getInstance().getReactHost().getReactContext();
        if (reactContext == null) {
            MasterLog.d("DYReactApplication", "registerSocketMessageInJs failed :react context is null");
        } else {
            reactContext.getJSModule(DYRNActivityMessage.class).unregister();
            flag = true;
        }
        return flag;
    }

    /**
     * Register and unregister pair for DYRNFramework_ActivityMessage, parallel to the
     * DYRNActivityMessage pair used by registerSocketMessage and unRegisterSocketMessage.
     */
    public static boolean registerActivityBaseSocketMessage() {
        MasterLog.d("ReactNativeJS", "registerSocketMessageInJs");
        boolean flag = false;
        ReactContext reactContext = DYReactApplication.getInstance().getReactHost().getReactContext();
        if (reactContext == null) {
            MasterLog.d("DYReactApplication", "registerSocketMessageInJs failed :react context is null");
        } else {
            reactContext.getJSModule(DYRNFramework_ActivityMessage.class).register();
            flag = true;
        }
        return flag;
    }

    public static boolean unRegisterActivityBaseSocketMessage() {
        MasterLog.d("ReactNativeJS", "unRegisterActivityBaseSocketMessageInJs");
        boolean flag = false;
        ReactContext reactContext = DYReactApplication.getInstance().getReactHost().getReactContext();
        if (reactContext == null) {
            MasterLog.d("DYReactApplication", "registerSocketMessageInJs failed :react context is null");
        } else {
            reactContext.getJSModule(DYRNFramework_ActivityMessage.class).unregister();
            flag = true;
        }
        return flag;
    }


    ///通知导航栏显示状态更改
    public static boolean sendNativeNavBarHiddenChanged(boolean hidden) {
        boolean flag = false;
        ReactContext reactContext = DYReactApplication.getInstance().getReactHost().getReactContext();
        if (reactContext == null) {
            MasterLog.d("DYReactApplication", "nativeNavBarChange failed :react context is null");
        } else {
            WritableMap map = Arguments.createMap();
            // The payload carries only "isHidden" and, unlike the other device events here, has no
            // "_event" field.
            map.putBoolean("isHidden", hidden);
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("DYNativeEventNavigationBarHiddenChanged", map);
            flag = true;
        }

        return flag;
    }


}
