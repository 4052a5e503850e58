/*
 * Installs itself as the default uncaught exception handler and keeps the previous default. On a
 * crash it shows a toast from a helper thread, gathers version and build info into a map, and logs
 * that map with the stack traces to StepLog. It then waits three seconds and exits the app. init
 * must run first, because the package lookup and the exit both use its context.
 */
package com.evmeto.module.base.appinit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.evmeto.lib.analysis.AnalysisUtils;
import com.evmeto.lib.dylog.log.StepLog;
import com.evmeto.lib.utils.DYAppUtils;
import com.evmeto.lib.utils.ToastUtils;
import com.orhanobut.logger.MasterLog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    @SuppressLint("StaticFieldLeak")
    private static CrashHandler instance = new CrashHandler();
    /**
     * Handler that was the default before init. A crash is passed to it only when handleException
     * returns false.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;
    /**
     * Holds the info written into each crash report. A later crash overwrites the same keys, and
     * the HashMap gives the report lines no fixed order.
     */
    private Map<String, String> extraInfo = new HashMap<>();
    @SuppressLint("SimpleDateFormat")
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    public static final String TAG = "ZC_CrashHandler";

    public static final String KEY_SHOW_CRASH_ERROR_DIALOG = "keyShowCrashErrorDialog";

    private CrashHandler() {

    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // If handleException returns false and there is no earlier handler, control still falls to
        // the else branch and the app exits.
        if (!handleException(ex) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                // The pause gives the toast thread time to show its message before the process
                // ends.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                MasterLog.f("error : ", e.getMessage());
            }
            AnalysisUtils.exitApp(context);
        }
    }

    private boolean handleException(Throwable ex) {

        ex.printStackTrace();
        MasterLog.f("[handleException]", ex.getMessage());
        if (ex == null) {
            return false;
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    // A new thread has no Looper, so prepare gives it one for posted UI work. loop
                    // then blocks this thread for the rest of the process.
                    Looper.prepare();
                    ToastUtils.show((CharSequence) "很抱歉,程序出现异常,即将退出.");
                    Looper.loop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
        collectPackageInfo(context);

        StepLog.log("CrashHandler", buildCrashReport(ex));

        return true;
    }

    public void collectPackageInfo(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // A missing versionName is stored as the text "null", so the report line is still
                // written.
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                extraInfo.put("versionName", versionName);
                extraInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            MasterLog.f("an error occurred when collect package info", e.getMessage());
        }
        // This runs after the try block, so build info is added even when the package lookup
        // fails.
        extraInfo.put("Build_info", DYAppUtils.getBuildInfo());
    }

    private String buildCrashReport(Throwable ex) {
        StringBuilder infos = new StringBuilder();
        for (Map.Entry<String, String> entry : extraInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            infos.append(key).append("=").append(value).append("\n");
        }

        StringWriter writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        ex.printStackTrace(pw);
        Throwable cause = ex.getCause();
        // Walks the cause chain from the immediate cause to the root and appends each cause's own
        // trace after the outer one.
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        pw.close();
        String result = writer.toString();
        infos.append(result);
        return infos.toString();
    }
}
