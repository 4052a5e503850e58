/*
 * Forwards tracking events from JavaScript to DYPointManager under the name DYRCTDotModule. Both
 * methods track the bare event name when no detail is given. Otherwise fastjson turns the detail
 * into a DotExt: addDot parses JSON text, and trackEvent first serializes its ReadableMap through
 * JsonUtil.
 */
package com.evmeto.module.rn.nativemodules;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.evmeto.module.rn.utils.JsonUtil;
import com.evmeto.sdk.dot2.DYPointManager;
import com.evmeto.sdk.dot2.DotExt;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.orhanobut.logger.MasterLog;

import org.json.JSONException;

@ReactModule(name = DYRCTDotModule.MODULE_NAME)
public class DYRCTDotModule extends DYBaseJavaModule {
    public final static String MODULE_NAME = "DYRCTDotModule";
    private static final String TAG = "DYRCTDotModule";

    public DYRCTDotModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * 上报挂点
     * @param eventName 事件名称
     * @param eventDetail 事件信息 (JSON text of the DotExt fields, or empty)
     */
    @ReactMethod
    public void addDot(String eventName, String eventDetail) {
        // TextUtils.isEmpty treats null and "" alike, so either one tracks the name alone.
        // Malformed non-empty text makes fastjson throw, and nothing is tracked.
        if (TextUtils.isEmpty(eventDetail)) {
            DYPointManager.getInstance().track(eventName);
        } else {
            DYPointManager.getInstance().track(eventName, JSON.parseObject(eventDetail, DotExt.class));
        }
    }

    @ReactMethod
    public void trackEvent(String eventName, ReadableMap eventDetail) {
        if (eventDetail == null) {
            DYPointManager.getInstance().track(eventName);
        } else {
            try {
                String eventDetailStr = JsonUtil.toJson(eventDetail).toString();
                DotExt dotExt = JSON.parseObject(eventDetailStr, DotExt.class);
                DYPointManager.getInstance().track(eventName, dotExt);
            } catch (JSONException e) {
                e.printStackTrace();
                MasterLog.a(TAG, e);
            }
        }
    }
}
