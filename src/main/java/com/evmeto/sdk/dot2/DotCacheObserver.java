package com.evmeto.sdk.dot2;

/**
 * Keeps dots across background and restarts: at launch the dots cached by the last run are sent,
 * on going to the background the waiting dots are cached, and on coming back they are taken up
 * again.
 */
class DotCacheObserver implements AppStatusObserver {

    @Override
    public void onAppLaunch() {
        DYPointManager.getInstance().uploadCache();
    }

    @Override
    public void onAppForeground() {
        DYPointManager.getInstance().loadCache();
    }

    @Override
    public void onAppExit() {
        DYPointManager.getInstance().saveCache();
    }
}
