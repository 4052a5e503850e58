/*
 * Lets H5 pages keep string values in one named DYKV store. Values written by set can be read back
 * by get and deleted by remove. Each handler rejects a null or empty "key" with a params-not-found
 * error naming "key".
 */
package com.evmeto.module.bridge;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.evmeto.lib.utils.DYKV;
import com.evmeto.sdk.bridge.BridgeHandler;
import com.evmeto.sdk.bridge.DYBridgeCallback;

import java.util.Map;

public class Storage extends BridgeHandler {
    /**
     * All three handlers open the store by this id, so changing it would hide values that were
     * saved under the old id.
     */
    public static final String MMAP_ID = "h5_bridge_kv";

    public static  void set(Context context, Map params, DYBridgeCallback callback) {
        String key = (String) params.get("key");
        if (TextUtils.isEmpty(key)) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "key");
            return;
        }

        Object val = params.get("value");
        DYKV dykv = DYKV.getInstance(MMAP_ID);

        // Only String values are written. A missing or non-string "value" stores nothing, yet the
        // callback below still reports success.
        if (val instanceof String) {
            dykv.putStringAlt(key, (String) val);
        }

        callback.onResult(null);
    }

    public static  void get(Context context, Map params, DYBridgeCallback callback) {
        String key = (String) params.get("key");
        if (TextUtils.isEmpty(key)) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "key");
            return;
        }

        DYKV dykv = DYKV.getInstance(MMAP_ID);
        JSONObject jsonObject = new JSONObject();
        // The stored string is sent back under "value", which mirrors the parameter name used by
        // set.
        jsonObject.put("value", dykv.getString(key));

        callback.onResult(jsonObject);
    }

    public static  void remove(Context context, Map params, DYBridgeCallback callback) {
        String key = (String) params.get("key");
        if (TextUtils.isEmpty(key)) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "key");
            return;
        }

        DYKV dykv = DYKV.getInstance(MMAP_ID);
        dykv.remove(key);

        callback.onResult(null);
    }
}
