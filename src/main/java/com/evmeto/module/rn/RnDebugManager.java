/*
 * Implements IRnDebugManager on the debug side and is created once through a holder class. Its
 * constructor publishes the instance in RnDebugManagerImpl.debugManager, which DYReactApplication
 * reads before reloading or recreating the host. The constructor also starts the floating debug
 * tool and tracks the Activities created from then on. The debug and auto-reload state is kept in
 * RnDebugToolManager. The log and network report methods hand their data to RnLogManager and log
 * any exception instead of passing it on.
 */
package com.evmeto.module.rn;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.dylog.DYLog;
import com.evmeto.module.base.manager.DYActivityManager;
import com.evmeto.module.rn.activity.BundleManageActivity;
import com.evmeto.module.rn.debug.IRnDebugManager;
import com.evmeto.module.rn.debug.RnDebugManagerImpl;
import com.evmeto.module.rn.manager.RnDebugToolManager;
import com.evmeto.module.rn.manager.RnDevConfigManager;
import com.evmeto.module.rn.manager.RnLogManager;
import com.evmeto.module.rn.middles.DYReactHost;
import com.evmeto.module.rn.update.BundleLoadListener;
import com.evmeto.module.rn.update.DYBundle;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReadableMap;
import com.orhanobut.logger.MasterLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RnDebugManager implements IRnDebugManager {
    private boolean debugEnabled;
    /**
     * Only Activities created after this manager was constructed are listed; each one is removed
     * when it is destroyed.
     */
    private List<Activity> activities = new ArrayList<>();
    /**
     * A one-shot listener: once the debug bundle is ready, it fixes the current Activity and
     * unregisters itself.
     */
    private BundleLoadListener bundleLoadListener = new BundleLoadListener(DYBundle.DEBUG) {
        @Override
        public void onResult(int code) {

        }

        @Override
        public void onBundleReady(DYBundle bundle) {
            if (bundle == DYBundle.DEBUG) {
                fixCurrentActivity();
                DYReactApplication.getInstance().getReactHost().removeBundleListener(this);
            }
        }
    };

    private RnDebugManager() {
        // Because publishing happens in the constructor, DYReactApplication sees the debug manager
        // only after getInstance has run.
        RnDebugManagerImpl.debugManager = RnDebugManager.this;
        RnDebugToolManager.getInstance().initEasyFloat();
        DYEnvConfig.application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
    }

    @Override
    public void setAutoReload(boolean isHotReloadEnabled) {
        // Both this and isDebugEnabled go through RnDebugToolManager's debug-tool setting.
        RnDebugToolManager.getInstance().setDebugToolEnabled(isHotReloadEnabled);
    }

    @Override
    public boolean isDebugEnabled() {
        return RnDebugToolManager.getInstance().isDebugToolEnabled();
    }

    @Override
    public boolean isHotReloadEnabled() {
        return RnDevConfigManager.getInstance().isProductionEnv();
    }

    @Override
    public boolean isLiveReloadEnabled() {
        // Reads the local flag set by setDebugEnabled, not the tool setting that isDebugEnabled
        // uses.
        return debugEnabled;
    }

    @Override
    public void setDebugEnabled(boolean enable) {
        this.debugEnabled = enable;
    }

    public void resetReactHost() {
        try {
            // recreateReactHost does nothing unless debugging is enabled; in that case the bundle
            // is loaded into the current host.
            DYReactApplication.getInstance().recreateReactHost();
            loadDebugBundle();
        } catch (Exception e) {
            DYLog.error("ReactNative-Debug", e.getMessage(), e);
        }
    }

    public void loadDebugBundle() {
        try {
            DYReactHost reactHost = DYReactApplication.getInstance().getReactHost();
            // If prepareBundle returns false, loading goes through bundleLoadListener, which runs
            // the fix later; otherwise the fix and the context setup happen now.
            if (!reactHost.prepareBundle(DYBundle.DEBUG)) {
                reactHost.loadBundle(DYBundle.DEBUG, bundleLoadListener);
            } else {
                fixCurrentActivity();
                reactHost.ensureReactContext();
            }
        } catch (Exception e) {
            DYLog.error("ReactNative-Debug", e.getMessage(), e);
        }
    }

    private void fixCurrentActivity() {
        try {
            ReactInstanceManager reactInstanceManager = DYReactApplication.getInstance().getReactHost().getReactInstanceManager();
            // Reflection reaches the instance manager's private mCurrentActivity field, which gets
            // the top Activity only while it is still null, so an Activity that is already set is
            // never replaced.
            Field f = ReactInstanceManager.class.getDeclaredField("mCurrentActivity");
            f.setAccessible(true);
            Activity act = DYActivityManager.getInstance().getTopActivity();
            if (f.get(reactInstanceManager) == null && act != null) {
                f.set(reactInstanceManager, act);
            }
        } catch (Exception e) {
            DYLog.error("ReactNative-Debug", e.getMessage(), e);
        }
    }

    @Override
    public String getBundlePath() {
        return RnDevConfigManager.getInstance().buildVersionSummary();
    }

    @Override
    public String getDevServerHost() {
        return RnDevConfigManager.getInstance().getCustomVersionCode();
    }

    public void finishAllActivities() {
        try {
            // Iterates over a copy so changes to the live list don't affect the loop; every
            // tracked Activity except BundleManageActivity is finished.
            for (Activity act : new ArrayList<>(activities)) {
                if (!(act instanceof BundleManageActivity)) {
                    act.finish();
                }
            }
        } catch (Exception e) {
            MasterLog.a("ReactNative-Debug", e);
        }
    }

    @Override
    public void logMessage(String tag, String message) {
        try {
            // Failures from the log store are caught and written to DYLog together with their
            // stack trace.
            RnLogManager.getInstance().addJsLog(tag, message);
        } catch (Exception e) {
            DYLog.error("ReactNative-Debug", e.getMessage() + Log.getStackTraceString(e));
        }
    }

    @Override
    public void logFormatted(String tag, String format, Object[] params) {
        try {
            RnLogManager.getInstance().addBridgeLog(tag, format, params);
        } catch (Exception e) {
            DYLog.error("ReactNative-Debug", e.getMessage() + Log.getStackTraceString(e));
        }
    }

    @Override
    public void reportNetworkResult(String url, ReadableMap httpHeader, ReadableMap response, boolean isError, String err, String type) {
        try {
            RnLogManager.getInstance().addHttpLog(url, httpHeader, response, isError, err, type);
        } catch (Exception e) {
            DYLog.error("ReactNative-Debug", e.getMessage() + Log.getStackTraceString(e));
        }
    }

    @Override
    public void reportResult(ReadableMap msg) {
        try {
            RnLogManager.getInstance().addCppMessage(msg);
        } catch (Exception e) {
            DYLog.error("ReactNative-Debug", e.getMessage() + Log.getStackTraceString(e));
        }
    }

    @Override
    public void reportLog(int level, String tag, String message) {
        try {
            RnLogManager.getInstance().addNativeLog(level, tag, message);
        } catch (Exception e) {
            DYLog.error("ReactNative-Debug", e.getMessage() + Log.getStackTraceString(e));
        }
    }

    public static RnDebugManager getInstance() {
        return RnDebugManager.InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        /**
         * Class initialisation builds the instance on the first getInstance call, and that call
         * also registers the lifecycle callbacks.
         */
        private static RnDebugManager INSTANCE = new RnDebugManager();
    }
}
