/*
 * The contract for the host's config storage: network setup, plain config values, cache values,
 * saving with a callback, and cache loading that takes a reflect Type for the result.
 */
package com.evmeto.init.common;

import com.evmeto.init.common.config.LoadCacheCallback;
import com.evmeto.init.common.config.NetConfig;
import com.evmeto.init.common.config.SaveDataCallback;

import java.lang.reflect.Type;

public interface IConfig {
    NetConfig getNetConfig();

    String getConfigValue(String key);

    void putConfigValue(String key, String value);

    void saveData(String k, String v, SaveDataCallback callback);

    String getCacheValue(String key);

    void putCacheValue(String key, String value);

    <T> void loadCache(String key, LoadCacheCallback<T> callback, Type type);
}
