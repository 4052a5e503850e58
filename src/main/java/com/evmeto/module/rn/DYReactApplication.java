/*
 * Owns the process-wide React host through a double-checked singleton and ties the host to
 * Activity lifecycles. Views register their Activity by its toString value. The callbacks that
 * init installs add every Activity to DYPageManager, and they forward resume, pause and destroy to
 * the React instance manager only for registered Activities. Packages from the optional
 * RnInitConfig are added at init and kept, so recreateReactHost can add them to a replacement
 * host. Debug behaviour depends on RnDebugManagerImpl.debugManager, which the RnDebugManager
 * constructor sets.
 */
package com.evmeto.module.rn;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.dylog.DYLog;
import com.evmeto.module.rn.debug.IRnDebugManager;
import com.evmeto.module.rn.debug.RnDebugManagerImpl;
import com.evmeto.module.rn.middles.DYJsCallBackManager;
import com.evmeto.module.rn.middles.DYPageManager;
import com.evmeto.module.rn.middles.DYReactHost;
import com.evmeto.module.rn.middles.DYUIImplementationProvider;
import com.evmeto.sdk.dot.IDotClassTypeTag;
import com.evmeto.sdk.rn.RnInitConfig;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.uimanager.UIImplementationProvider;
import com.orhanobut.logger.MasterLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 这个类是RN模块初始化入口
 */
public class DYReactApplication {
    private static final String TAG = "ReactNativeJS";
    /**
     * Keys are Activity.toString values; registerActivity skips duplicates and onActivityDestroyed
     * removes an entry.
     */
    private List<String> activityNames = new ArrayList<>();

    private DYJsCallBackManager jsCallBackManager;

    private RnInitConfig initConfig;

    public DYJsCallBackManager getJsCallBackManager() {
        return jsCallBackManager;
    }

    public void registerActivity(String name) {
        if (!hasActivity(name)) {
            activityNames.add(name);
        }
    }

    public boolean hasActivity(String name) {
        return activityNames.contains(name);
    }

    /**
     * Built in the field initialiser with DYEnvConfig.application when the singleton is first
     * created; the anonymous subclass supplies DYUIImplementationProvider.
     */
    private DYReactHost reactHost = new DYReactHost(DYEnvConfig.application) {
        @Override
        protected UIImplementationProvider getUIImplementationProvider() {
            return new DYUIImplementationProvider();
        }
    };

    /******************** singleton ************************/
    private static volatile DYReactApplication instance;

    public static DYReactApplication getInstance() {
        // Double-checked locking: the volatile field makes a fully built instance visible to
        // threads that skip the lock.
        if (instance == null) {
            synchronized (DYReactApplication.class) {
                if (instance == null) {
                    instance = new DYReactApplication();
                }
            }
        }
        return instance;
    }

    private DYReactApplication() {
        this.jsCallBackManager = new DYJsCallBackManager();
    }
    /******************** singleton end ***********************/

    public void init(Application application) {
        init(application, null);
    }

    public void init(Application application, RnInitConfig initConfig) {

        this.initConfig = initConfig;
        // A null config, as passed by the one-argument init, adds no packages.
        if (this.initConfig != null) {
            reactHost.addPackages(this.initConfig.getReactPackages());
        }

        //这里是为了设置全局的生命周期回调
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (DYEnvConfig.isDebug) {
                    MasterLog.d(TAG, activity.toString() + (savedInstanceState == null ? "bundle is null" : "bundle not null"));
                    // In debug builds only, creating an Activity tagged as the main one applies
                    // the debug auto-reload setting again.
                    if (activity instanceof IDotClassTypeTag.IDotMainActivityTag) {
                        onDebugModeChanged();
                    }
                }
                DYPageManager.getInstance().pushPage(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (hasActivity(activity.toString())) {
                    // Events are dropped while the host has no instance.
                    if (reactHost.hasInstance()) {
                        reactHost.getReactInstanceManager().onHostResume(activity, null);
                    }
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (hasActivity(activity.toString())) {
                    if (reactHost.hasInstance()) {
                        reactHost.getReactInstanceManager().onHostPause(activity);
                    }
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (DYEnvConfig.isDebug) {
                    MasterLog.d(TAG, activity.toString());
                }
                // Every Activity is removed from DYPageManager, registered or not; a registration
                // is removed only after the host has been told.
                DYPageManager.getInstance().removePage(activity);
                if (hasActivity(activity.toString())) {
                    if (reactHost.hasInstance()) {
                        reactHost.getReactInstanceManager().onHostDestroy(activity);
                    }
                    activityNames.remove(activity.toString());
                }
            }
        });
    }

    public DYReactHost getReactHost() {
        return reactHost;
    }

    public void onDebugModeChanged() {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IRnDebugManager debugManager = RnDebugManagerImpl.debugManager;
                // Runs on the UI thread; with debugging on, it always sets auto-reload to true,
                // because liveReload repeats the enabled check.
                if (debugManager != null && debugManager.isDebugEnabled()) {
                    boolean liveReload = debugManager.isDebugEnabled();
                    debugManager.setAutoReload(liveReload);
                }
            }
        });
    }

    public void recreateReactHost() {
        IRnDebugManager debugManager = RnDebugManagerImpl.debugManager;
        // Acts only when a debug manager exists and reports debugging on; otherwise the current
        // host is kept.
        if (debugManager == null || !debugManager.isDebugEnabled()) {
            return;
        }
        try {
            if (reactHost != null) {
                // The old host is cleared before it is replaced; a reference taken from
                // getReactHost earlier still points to it.
                reactHost.clear();
            }
            reactHost = new DYReactHost(DYEnvConfig.application) {
                @Override
                protected UIImplementationProvider getUIImplementationProvider() {
                    return new DYUIImplementationProvider();
                }
            };
            if (initConfig != null) {
                // Adds the packages saved by init again, so the new host gets the same package set
                // as the old one.
                reactHost.addPackages(initConfig.getReactPackages());
            }
        } catch (Exception e) {
            // A failure is logged, and reactHost stays whatever was last assigned.
            DYLog.error("ReactNativeJS", e.getMessage(), e);
        }
    }
}
