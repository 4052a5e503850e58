/*
 * Keeps one JsCallBack per module name in a HashMap. Registering a name again replaces its earlier
 * callback, and get returns null for unknown names.
 */
package com.evmeto.module.rn.middles;

import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;

public class DYJsCallBackManager {
    HashMap<String, DYJsCallBackManager.JsCallBack> callBacks = new HashMap<>();

    public void register(String moduleName, DYJsCallBackManager.JsCallBack callback) {
        callBacks.put(moduleName, callback);
    }

    public void unregister(String moduleName) {
        callBacks.remove(moduleName);
    }

    public void clear() {
        callBacks.clear();
    }

    public JsCallBack get(String key) {
        return callBacks.containsKey(key) ? callBacks.get(key) : null;
    }

    public interface JsCallBack {
        void invoke(String evenType, ReadableMap params);
    }

}
