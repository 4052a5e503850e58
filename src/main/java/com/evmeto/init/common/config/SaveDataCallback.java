package com.evmeto.init.common.config;

/**
 * Result of writing config data through IConfig.saveData.
 */
public interface SaveDataCallback {

    void onSuccess();

    void onError(String msg);
}
