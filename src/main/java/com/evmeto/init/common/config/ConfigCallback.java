package com.evmeto.init.common.config;

/**
 * Receives a config value once it is in memory, or a failure when none could be loaded.
 */
public interface ConfigCallback<T> {

    void onSuccess(T data);

    void onFail();
}
