/*
 * Sets up Bugly crash reporting for whichever process runs it. init decides whether this is the
 * main process and passes that to initCrashReport. initCrashReport builds a UserStrategy whose
 * callback runs at each crash: it names the crash type, logs it, shows a toast, fills crashExtras
 * through collectPackageInfo, writes a crash file through writeCrashLog, and returns thread,
 * activity and descriptor data to attach to the report. Setup then tags the reports with channel,
 * version and device id. Only the main process also forwards exceptions caught by DYRouter.
 */
package com.dranorex;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.text.TextUtils;

import com.evmeto.init.common.app.AppInit;
import com.evmeto.init.common.app.IAppInit;
import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.dylog.log.CrashLog;
import com.evmeto.lib.dylog.log.StepLog;
import com.evmeto.lib.dyrouter.api.DYRouter;
import com.evmeto.lib.dyrouter.api.ThrowableCallback;
import com.evmeto.lib.utils.DYAppUtils;
import com.evmeto.lib.utils.DYFileUtils;
import com.evmeto.lib.utils.DYManifestUtil;
import com.evmeto.lib.utils.DYThreadUtils;
import com.evmeto.lib.utils.DYUUIDUtils;
import com.evmeto.lib.utils.ToastUtils;
import com.evmeto.lib.utils.workmanager.DYWorkManager;
import com.evmeto.module.base.manager.DYActivityManager;
import com.orhanobut.logger.MasterLog;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import tv.douyu.misc.helper.SpHelper;

/**
 * 用以捕获java异常(包括java native crash)，以及处理anr
 */
@AppInit(initKey = "bugly_init")
public class BuglyAppInit implements IAppInit {

    /**
     * 调试模式
     */
    public static boolean isDebug = false;

    /**
     * Refilled on every crash under the keys versionName, versionCode and Build_info, so it holds
     * the values from the latest crash.
     */
    private Map<String, String> crashExtras = new HashMap<String, String>();
    /**
     * The yyyy-MM-dd-HH-mm-ss pattern uses only digits and hyphens, so the result fits in a
     * filename. SimpleDateFormat is not thread-safe, but it is only reached from the synchronized
     * crash callback.
     */
    @SuppressLint("SimpleDateFormat")
    private DateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    @Override
    public void init(Application application) {
        // The name of the process with the current pid is compared with the application's declared
        // process name. A secondary process named like pkg:push differs from pkg, so it counts as
        // not the main process.
        initCrashReport(application, TextUtils.equals(DYAppUtils.getProcessName(application, Process.myPid()), application.getApplicationInfo().processName));
    }

    /**
     * 初始化 Bugly
     *
     * @param context 上下文
     */
    private void initCrashReport(final Context context, boolean isMainProcess) {
        if (isDebug) {
        }
        try {
            // The strategy has to carry the callback before it is handed to
            // CrashReport.initCrashReport below.
            final CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);

            strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
                @Override
                public synchronized Map<String, String> onCrashHandleStart(int crashType, String aErrorType, String aErrorMessage, String aErrorStack) {
                    LinkedHashMap<String, String> maps = new LinkedHashMap<>();
                    String crashTypeName = null;
                    // The thread dump is taken before logging, the toast and the file write run,
                    // so it shows the threads as they were when the crash began.
                    String threadMsg = DYWorkManager.dumpThreadInfo();
                    // An unknown crashType matches no case and leaves crashTypeName null, which
                    // the annotation below prints as "crashType = null".
                    switch (crashType) {
                        case CrashReport.CrashHandleCallback.CRASHTYPE_JAVA_CATCH:
                            crashTypeName = "CRASHTYPE_JAVA_CATCH";
                            break;
                        case CrashReport.CrashHandleCallback.CRASHTYPE_JAVA_CRASH:
                            crashTypeName = "CRASHTYPE_JAVA_CRASH";
                            break;
                        case CrashReport.CrashHandleCallback.CRASHTYPE_NATIVE:
                            crashTypeName = "CRASHTYPE_NATIVE";
                            break;
                        case CrashReport.CrashHandleCallback.CRASHTYPE_ANR:
                            crashTypeName = "CRASHTYPE_ANR";
                            break;
                        case CrashReport.CrashHandleCallback.CRASHTYPE_COCOS2DX_JS:
                            crashTypeName = "CRASHTYPE_COCOS2DX_JS";
                            break;
                        case CrashReport.CrashHandleCallback.CRASHTYPE_COCOS2DX_LUA:
                            crashTypeName = "CRASHTYPE_COCOS2DX_LUA";
                            break;
                        case CrashReport.CrashHandleCallback.CRASHTYPE_U3D:
                            crashTypeName = "CRASHTYPE_U3D";
                            break;
                        case CrashReport.CrashHandleCallback.CRASHTYPE_BLOCK:
                            crashTypeName = "CRASHTYPE_BLOCK";
                            break;
                        default:
                            break;
                    }

                    // One line per field, for example "crashType = CRASHTYPE_JAVA_CRASH" followed
                    // by the error type, message and stack. The same text goes to CrashLog,
                    // handleException and the crash file.
                    String annotation = ("crashType = " + crashTypeName + "\n"
                            + "errorType = " + aErrorType + "\n"
                            + "errorMessage = " + aErrorMessage + "\n"
                            + "errorStack = " + aErrorStack + "\n");

                    CrashLog.log(annotation);

                    // The toast, the package info and the crash file are all produced inside the
                    // callback, before the map goes back to Bugly.
                    handleException(annotation, context);

                    StepLog.log("crash", threadMsg);
                    maps.put("threadInfo", threadMsg);
                    maps.put("dythreadscount", String.valueOf(DYThreadUtils.getThreadCount()));
                    // When there is no top activity the currentActivity key is left out rather
                    // than set to null.
                    if (DYActivityManager.getInstance().getTopActivity() != null) {
                        maps.put("currentActivity", DYActivityManager.getInstance().getTopActivity().getClass().getName());
                    }
                    // Counts the entries under /proc/<pid>/fd, which is the number of file
                    // descriptors this process has open at the time of the crash.
                    maps.put("fdcounts", String.valueOf(new File("/proc/" + Process.myPid() + "/fd").listFiles().length));


                    // Persists the IS_APPLICATION_CRASH flag through SpHelper, so it outlives the
                    // crashing process.
                    new SpHelper().putBoolean("IS_APPLICATION_CRASH", true);
                    return maps;

                }

                @Override
                public synchronized byte[] onCrashHandleStart2GetExtraDatas(int crashType, String aErrorType, String aErrorMessage, String aErrorStack) {
                    // Fixed extra binary data. UTF-8 is a charset every Java platform must
                    // support, so the null return after the catch is not reached in practice.
                    String aLog = "Extra data.";
                    try {
                        return aLog.getBytes("UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                    return null;
                }
            });
            // Bugly's debug flag comes from DYEnvConfig.isDebug, not from this class's static
            // isDebug field.
            CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", DYEnvConfig.isDebug, strategy);
            // 设置渠道
            CrashReport.setAppChannel(context, DYManifestUtil.getChannel());
            CrashReport.setAppVersion(context, String.valueOf(DYAppUtils.getAppVersion()));

            // The same device id serves as the did user-data value and as the user id in both
            // branches below.
            String did = DYUUIDUtils.getDeviceId();

            CrashReport.putUserData(context, "did", did);
            // isLbUpdate is always reported as "0".
            CrashReport.putUserData(context, "isLbUpdate", "0");
            // Both branches set the same user id. Only the main process registers the DYRouter
            // callback, so router-caught exceptions are posted as caught exceptions from that
            // process alone.
            if (isMainProcess) {
                CrashReport.setUserId(did);
                // 将路由中捕获的异常上报到bugly
                DYRouter.getInstance().postException(new ThrowableCallback() {
                    @Override
                    public void onException(Throwable throwable) {
                        CrashReport.postCatchedException(throwable);
                    }
                });
            } else {
                CrashReport.setUserId(did);

            }

        } catch (Exception e) {
            // Any failure during setup is logged by its message only, and init returns normally.
            StepLog.log("bugly_init_error", e.getMessage());
        }
    }

    /**
     * 自定义异常处理:提示用户，收集设备信息并保存日志文件
     *
     * @param ex 异常信息
     */
    private void handleException(String ex, Context context) {
        // Logs before the null check, so even a null message is recorded.
        MasterLog.f("[handleException]", ex);
        if (ex != null) {
            // 使用Toast提示用户
            ToastUtils.show((CharSequence) "很抱歉,程序出现异常,即将退出.");
            // 收集设备参数信息
            collectPackageInfo(context);
            // 保存日志文件
            writeCrashLog(ex);
        }
    }

    /**
     * 收集程序崩溃的设备信息
     */
    private void collectPackageInfo(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            // Only versionName and versionCode are read from the result, even though activities
            // are requested as well.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // A missing versionName is stored as the string "null". versionCode 123 becomes
                // "123".
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = "" + pi.versionCode;
                crashExtras.put("versionName", versionName);
                crashExtras.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            MasterLog.f("an error occurred when collect package info", e.getMessage());
        }
        // Build_info is stored even when the package lookup failed and the version keys were not
        // updated.
        crashExtras.put("Build_info", DYAppUtils.getBuildInfo());


    }

    /**
     * 保存日志到文件
     *
     * @param ex
     */
    private String writeCrashLog(String ex) {
        FileOutputStream fileOutputStream = null;
        try {
            long timestamp = System.currentTimeMillis();
            // Yields crash-<formatted time>-<epoch millis>.Logger. Two crashes in the same second
            // still get different names through the millisecond suffix.
            String filename = "crash-" + timeFormat.format(new Date()) + "-" + timestamp
                    + ".Logger";
            File crashLogDir = DYFileUtils.getCrashLogDir();
            // With no SD card nothing is written, yet the message is still logged and the filename
            // still returned.
            if (DYFileUtils.isSdCardAvailable()) {
                File fullFilePath = new File(crashLogDir.getAbsolutePath(), filename);

                fileOutputStream = new FileOutputStream(fullFilePath);
                // getBytes uses the platform default charset.
                fileOutputStream.write(ex.getBytes());
            }
            MasterLog.f("[Exception]" + ex);
            return filename;
        } catch (Exception e) {
            MasterLog.f("an error occured while writing file...", e.getMessage());
        } finally {
            // Runs on success and on failure, so an opened stream is always closed. A failed close
            // is only printed.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
