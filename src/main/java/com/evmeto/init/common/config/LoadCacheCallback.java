package com.evmeto.init.common.config;

/**
 * Result of reading a cached config value through IConfig.loadCache.
 */
public interface LoadCacheCallback<T> {

    /**
     * @param data the cached value parsed to the requested type
     */
    void onSuccess(T data);

    void onError(String msg);
}
