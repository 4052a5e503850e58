/*
 * Runs at app startup under the debug_init key and turns on debug tooling. It first points the
 * React Native repo path at a fixed bundle path. Then, only in debug builds, it reads switches
 * from the DebugSp preference store to start the RN debug manager and gate log output. It also
 * configures the logger and enables WebView remote debugging.
 */
package com.dranorex.moduledebug.init;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.webkit.WebView;

import com.evmeto.init.common.app.AppInit;
import com.evmeto.init.common.app.IAppInit;
import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.module.rn.RnDebugManager;
import com.evmeto.module.rn.data.Const;
import com.orhanobut.logger.LogLevel;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.MasterLog;
import com.dranorex.moduledebug.DebugUtils;

@AppInit(initKey = "debug_init")
public class DebugInfoAppInit implements IAppInit {

    public static final String rnBundlePath = "tribe-fed/react-native/tribe-app";

    public static final String keyPrintLogSwitch = "key_print_log_switch";

    @Override
    public void init(Application context) {
        enableDebugTools();
    }

    private void enableDebugTools() {
        // The repo path is set before the debug check, so release builds get it too.
        Const.repoPath = rnBundlePath;
        SharedPreferences spDebugTool = DYEnvConfig.appContext.getSharedPreferences("DebugSp", Context.MODE_PRIVATE);
        // The entry switch defaults to false, so the RN debug manager is only created after the
        // switch has been stored as true.
        boolean showEntry = spDebugTool.getBoolean("debug_tool_switch", false);
        if (DYEnvConfig.isDebug) {
            if (showEntry) {
                RnDebugManager.getInstance();
            }
            // Log printing defaults to on when the key has never been written.
            boolean enabled = DebugUtils.getDebugSp().getBoolean(keyPrintLogSwitch, true);
            MasterLog.setEnabled(enabled);
            MasterLog.b(true);
            // Inside this branch isDebug is already true, so the level chosen here is always FULL.
            Logger.init("com.evmeto")
                    .methodCount(3)
                    .logLevel(DYEnvConfig.isDebug ? LogLevel.FULL : LogLevel.NONE);

            // setWebContentsDebuggingEnabled exists only from API 19, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
    }
}
