/*
 * A process-wide key/value store held by a lazily created singleton. put ignores null values and
 * empty keys, and get casts whatever is stored to the caller's type.
 */
package com.evmeto.init.api.configp;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.HashMap;

public class ConfigPCacheManager {
    private HashMap<String, Object> cache;

    protected static ConfigPCacheManager getInstance() {
        return LazyHolder.instance;
    }

    private ConfigPCacheManager() {
        cache = new HashMap<String, Object>();
    }

    public static void put(String key, Object object) {
        if (object != null && !TextUtils.isEmpty(key)) {
            getInstance().putValue(key, object);
        }
    }

    @Nullable
    public static <T> T get(String key) {
        return getInstance().getValue(key);
    }


    private void putValue(String key, Object value) {
        cache.put(key, value);
    }

    private <T> T getValue(String key) {
        // The cast is unchecked, so a mismatched type fails where the caller uses the value, not
        // here; a missing key returns null.
        return (T) cache.get(key);
    }


    private static class LazyHolder {
        private static final ConfigPCacheManager instance = new ConfigPCacheManager();
    }

}
