package com.evmeto.sdk.dot2;

/**
 * Told by DotLifecycleCallbacks when the app starts, comes to the foreground and goes to the
 * background.
 */
interface AppStatusObserver {

    /**
     * The first activity of this process was created.
     */
    void onAppLaunch();

    /**
     * An activity became visible while none was.
     */
    void onAppForeground();

    /**
     * The last visible activity stopped.
     */
    void onAppExit();
}
