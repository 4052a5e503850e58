/*
 * Gives JavaScript three log sinks under the name DYRCTLogModule: the step log, the debug manager
 * when one is set and enabled, and crash-report messages through RnBuglyUtil.
 */
package com.evmeto.module.rn.nativemodules;

import com.evmeto.lib.dylog.log.StepLog;
import com.evmeto.module.rn.debug.IRnDebugManager;
import com.evmeto.module.rn.debug.RnDebugManagerImpl;
import com.evmeto.module.rn.utils.RnBuglyUtil;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;

@ReactModule(name = DYRCTLogModule.MODULE_NAME)
public class DYRCTLogModule extends DYBaseJavaModule {
    public final static String MODULE_NAME = "DYRCTLogModule";

    public DYRCTLogModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void uploadLog(String tag, String msg) {
        // uploadLog always writes the step log and also mirrors to the debug manager. debugLog
        // below writes only to the debug manager, so its messages are dropped when debugging is
        // off.
        StepLog.log(tag, msg);
        IRnDebugManager manager = RnDebugManagerImpl.debugManager;
        if (manager != null && manager.isDebugEnabled()) {
            manager.logMessage(tag, msg);
        }
    }

    @ReactMethod
    public void debugLog(String tag, String msg) {
        IRnDebugManager manager = RnDebugManagerImpl.debugManager;
        if (manager != null && manager.isDebugEnabled()) {
            manager.logMessage(tag, msg);
        }
    }

    @ReactMethod
    public void uploadLogToBugly(String msg) {
        // Every message is reported under the fixed title "js exception", whatever its content.
        RnBuglyUtil.reportMessage("js exception", msg);
    }
}
