/*
 * Abstract application base that sets up the global environment, logging and routing in a fixed
 * order. attachBaseContext runs first: it copies the application, debug flag and channel supplied
 * by the subclass into DYEnvConfig, records the start time, and sets up DYLog in the main process.
 * onCreate then stores the singleton. In the main process only, it records block info and
 * initializes DYRouter. processAppInit runs in every process. getResources passes each resource
 * lookup through FontScaleUtil.
 */
package com.evmeto.module.base;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.dylog.DYLog;
import com.evmeto.lib.dylog.DYLogInitCallback;
import com.evmeto.lib.dylog.DefaultDYLogConfig;
import com.evmeto.lib.dylog.bean.BlockInfoBean;
import com.evmeto.lib.dylog.log.BlockInfoLog;
import com.evmeto.lib.dylog.upload.DYLogUploadManager;
import com.evmeto.lib.dylog.upload.UploadLogBean;
import com.evmeto.lib.dyrouter.api.DYRouter;
import com.evmeto.lib.utils.DYAppUtils;
import com.evmeto.lib.utils.DYDeviceUtils;
import com.evmeto.lib.utils.DYManifestUtil;
import com.evmeto.lib.utils.DYNetUtils;
import com.evmeto.lib.utils.DYUUIDUtils;
import com.evmeto.module.base.utils.FontScaleUtil;
import com.evmeto.module.base.utils.LauncherLog;
import com.evmeto.sdk.net.DYHostAPI;
import com.evmeto.sdk.net.DYNetTime;

import tv.douyu.misc.helper.SpHelper;

public abstract class DYBaseApplication extends Application implements IAppInitProcessor{

    public static String processName;
    /**
     * 应用异常退出标记的key
     */
    public static final String CRASH_FLAG_KEY = "IS_APPLICATION_CRASH";
    /**
     * Set in attachBaseContext, so subclasses can measure start-up time from the earliest
     * callback.
     */
    protected long startTimeMillis;


    /**
     * Assigned in onCreate, so getInstance returns null before that, including during
     * attachBaseContext.
     */
    private static DYBaseApplication instance;

    public static DYBaseApplication getInstance() {
        return instance;
    }

    public abstract Application getEnvApplication();

    public abstract boolean isDebugMode();

    public abstract String getChannelName();

    public abstract void initApp();

    /**
     * Called from attachBaseContext, before onCreate, so the abstract getters must not depend on
     * anything set up in onCreate; syncAliases runs after all three fields are filled.
     */
    public void initEnvConfig() {
        DYEnvConfig.application = getEnvApplication();
        DYEnvConfig.isDebug = isDebugMode();

        DYEnvConfig.channelName = getChannelName();
        DYEnvConfig.syncAliases();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Matches the manifest process name against the current pid's process name, so block info
        // and routing are set up only in the main process.
        if (TextUtils.equals(this.getApplicationInfo().processName, DYAppUtils.getProcessName(this, android.os.Process.myPid()))) {
            reportBlockInfo();
            LauncherLog.logStep("DYRouter start");
            DYRouter.init(this);
            LauncherLog.logStep("DYRoute end");
        }

        // Outside the process check, so processAppInit runs in every process of the app.
        processAppInit();

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Filling DYEnvConfig first means the debug flag and application are in place before DYLog
        // starts and before onCreate runs.
        initEnvConfig();
        startTimeMillis = System.currentTimeMillis();
        LauncherLog.startTime = System.currentTimeMillis();
        initDYLog();
    }


    private void reportBlockInfo() {
        BlockInfoBean blockInfoBean = new BlockInfoBean();
        blockInfoBean.appVersion = DYAppUtils.getVersionName();
        blockInfoBean.device = DYDeviceUtils.getDeviceModel();
        blockInfoBean.platform = "android";
        blockInfoBean.osVersion = String.valueOf(DYDeviceUtils.getSdkInt());
        blockInfoBean.versionCode = String.valueOf(DYAppUtils.getVersionCode());
        blockInfoBean.channel = DYManifestUtil.getChannel();
        BlockInfoLog.record(blockInfoBean);
    }

    protected void initDYLog() {
        // The same main-process test as in onCreate; other processes get no DYLog setup.
        if (TextUtils.equals(this.getApplicationInfo().processName, DYAppUtils.getProcessName(this, android.os.Process.myPid()))) {
            // SDK初始化
            DYLog.init(this, new DYLogInitCallback() {
                @Override
                public String getUuid() {
                    return DYUUIDUtils.getUuid();
                }

                @Override
                public String getBizKey() {
                    // 根据线上线下走不同的配置
                    if (DYHostAPI.runMode == 0) {
                        return "YOUR_OFFLINE_BIZ_KEY";//线下的bizkey
                    }
                    return "YOUR_ONLINE_BIZ_KEY";
                }

                @Override
                public long getServerTime() {
                    // DYLog receives the server time in seconds, as reported by DYNetTime.
                    return DYNetTime.getServerTimeSeconds();
                }

            }, new DefaultDYLogConfig() {
                @Override
                public String getIpAddress() {
                    return DYNetUtils.getIpAddress2();
                }

                @Override
                public void onUpload(UploadLogBean logBean) {
                    // If the crash flag is set and the log bean's uploadType is "1", logs are
                    // uploaded at once. The flag is cleared after every callback, so a set flag
                    // triggers at most one immediate upload.
                    SpHelper spHelper = new SpHelper();

                    // 异常退出了，立即上传一次日志
                    boolean applicationCrash = spHelper.getBoolean(CRASH_FLAG_KEY);

                    if (applicationCrash && logBean != null) {
                        // The null check comes first, so a bean with no uploadType is skipped
                        // rather than failing.
                        if (logBean.uploadType != null && logBean.uploadType.equals("1")) {
                            DYLogUploadManager.getInstance().upload();
                        }
                    }

                    spHelper.putBoolean(CRASH_FLAG_KEY, false);
                }
            });
        }
    }

    @Override
    public Resources getResources() {
        // Every resource lookup returns the resources after FontScaleUtil has adjusted them.
        return FontScaleUtil.applyFontScale(this, super.getResources());
    }
}
