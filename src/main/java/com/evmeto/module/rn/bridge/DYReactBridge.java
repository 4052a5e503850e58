/*
 * Exposed to JS under the name "DYReactBridge". handleBridgeMessage turns the ReadableMap into a
 * plain map and picks a context. It then forwards the call to a DYBridge that reports type "rn",
 * and a one-off callback settles the promise from the module's outcome. Each promise is settled by
 * whichever of onError or the onResult overloads the module calls.
 */
package com.evmeto.module.rn.bridge;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.evmeto.sdk.bridge.DYBridge;
import com.evmeto.sdk.bridge.DYBridgeCallback;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import java.util.HashMap;
import java.util.Map;

/**
 * The JS side's door to the app's bridge modules (DYBridge): a call names a module class, a method
 * and its parameters; the promise resolves with the module's result data or rejects with its error
 * code.
 */
public class DYReactBridge extends ReactContextBaseJavaModule {

    /**
     * One instance per module object, shared by every call; getBridgeType tells DYBridge that the
     * calls come from React Native.
     */
    private final DYBridge bridge = new DYBridge() {
        @Override
        protected String getBridgeType() {
            return "rn";
        }
    };

    public DYReactBridge(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "DYReactBridge";
    }

    @ReactMethod
    public void handleBridgeMessage(String clazz, String method, ReadableMap params, final Promise promise) {
        // Null params become an empty map, so modules always receive a map.
        Map<String, Object> map = params == null ? new HashMap<String, Object>() : params.toHashMap();
        Activity activity = getCurrentActivity();
        // With no activity in front, modules get the application context instead.
        Context context = activity != null ? activity : getReactApplicationContext();
        bridge.handleBridgeMessage(context, clazz, method, map, new DYBridgeCallback() {
            @Override
            public void onError(int code, String msg) {
                // The numeric code becomes the promise's string code, so 404 rejects with "404".
                promise.reject(String.valueOf(code), msg);
            }

            @Override
            public void onResult(JSONObject data) {
                promise.resolve(toMap(data));
            }

            @Override
            public void onResult(JSONObject data, String message) {
                WritableMap result = toMap(data);
                // The message is added beside the data's own keys and replaces any "message" key
                // the data had.
                result.putString("message", message);
                promise.resolve(result);
            }
        });
    }

    private static WritableMap toMap(JSONObject data) {
        // Null data still resolves to an empty object on the JS side.
        return data == null ? Arguments.createMap() : Arguments.makeNativeMap(data);
    }
}
