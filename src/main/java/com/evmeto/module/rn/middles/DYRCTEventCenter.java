/*
 * Forwards native events to the React Native JS side. A user-info update broadcast becomes a
 * personalInfoPageUpdate device event, and a login UserInfoEvent from EventBus triggers a
 * JsEventHelper call. register must be called before unregister, which unregisters the receiver
 * that register created.
 */
package com.evmeto.module.rn.middles;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.evmeto.api.payment.event.UserInfoEvent;
import com.evmeto.module.rn.helper.JsEventHelper;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import de.greenrobot.event.EventBus;

/**
 * RN层事件监听中心，接收Native发出的event。
 */
public class DYRCTEventCenter {

    private ReactContext reactContext;
    private BroadcastReceiver receiver;

    public DYRCTEventCenter(ReactContext reactContext) {
        this.reactContext = reactContext;
    }

    /**
     * 注册EventBus和广播
     */
    public void register() {
        // The isRegistered check keeps repeated register calls from subscribing to EventBus twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("air.tv.douyu.android.action.update.user.info")) {
                    WritableMap data = Arguments.createMap();

                    // Emits an empty map, so JS learns only that user info changed.
                    reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("personalInfoPageUpdate", data);
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("air.tv.douyu.android.action.update.user.info");

        reactContext.registerReceiver(receiver, filter);
    }

    /**
     * 收到用户信息事件时通知前端
     */
    public void onEventMainThread(UserInfoEvent evt) {
        // EventBus calls this on the main thread because of the onEventMainThread naming; only
        // login events are forwarded.
        if (evt.isLogin) {
            JsEventHelper.sendPayYuChiSucceed();
        }
    }

    /**
     * 反注册EventBus和广播
     */
    public void unregister() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        reactContext.unregisterReceiver(receiver);
    }
}
