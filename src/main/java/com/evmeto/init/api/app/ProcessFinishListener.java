package com.evmeto.init.api.app;

/**
 * Called once every AppInit of a stage has run.
 */
public interface ProcessFinishListener {

    void onFinish();
}
