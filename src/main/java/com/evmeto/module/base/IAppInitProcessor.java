package com.evmeto.module.base;

/**
 * The application's start-up hooks. processAppInit runs them in order from Application.onCreate;
 * onFirstLaunch is left to the launcher, which calls it once the first screen starts.
 */
public interface IAppInitProcessor {

    void initAppModules();

    void initOtherModules();

    void initAppTasks();

    void onFirstLaunch();

    void initDelayedModules();

    void initIdleModules();

    void initStatistics();

    void initDebugTools();

    default void processAppInit() {
        initAppModules();
        initOtherModules();
        initAppTasks();
        initStatistics();
        initDebugTools();
        initDelayedModules();
        initIdleModules();
    }
}
