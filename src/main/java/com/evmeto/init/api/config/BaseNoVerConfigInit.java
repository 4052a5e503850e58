package com.evmeto.init.api.config;

import com.evmeto.init.common.config.BaseConfigInit;

/**
 * A config without server data of its own (no version to compare): the task only runs
 * {@link #onInit()} at the config's stage.
 */
public abstract class BaseNoVerConfigInit extends BaseConfigInit<Object> {

    @Override
    public void init() {
        onInit();
    }

    @Override
    protected void requestData(String oldData) {
    }

    @Override
    public void onDataReady(Object data) {
        cachedValue = data;
    }

    public abstract void onInit();
}
