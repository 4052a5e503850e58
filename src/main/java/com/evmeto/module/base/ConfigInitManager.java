/*
 * Runs three start-up stages of a ConfigInitTask in order: after server time sync, after the
 * login-token check, and once both the token check and main-activity creation are done.
 * registerTimeListener starts the time sync with this object as listener. onTimeSynced runs the
 * first stage and starts the token check. Every outcome of that check ends in onTokenChecked.
 * onTokenChecked and onMainActivityCreated each set a flag and call reportStageIfReady, so the
 * last stage runs once, on whichever of the two events arrives second.
 */
package com.evmeto.module.base;

import com.evmeto.init.api.Logger;
import com.evmeto.init.api.config.ConfigInitTask;
import com.evmeto.init.api.net.RequestInterceptor;
import com.evmeto.init.common.InitLogger;
import com.evmeto.init.common.config.NetConfig;
import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.module.base.user.UserBox;
import com.evmeto.sdk.net.DYNetTime;
import com.evmeto.sdk.net.callAdapter.CallAdapterFactory;
import com.evmeto.sdk.net.converter.FastJsonConverterFactory;
import com.evmeto.sdk.net.utils.scheduler.LauncherThreadScheduler;
import com.orhanobut.logger.MasterLog;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * ConfigInitManager
 * 启动阶段流程处理：等待时间同步、Token检测和主页面创建
 */
public class ConfigInitManager implements DYNetTime.OnCheckComplteListener {

    private static final String TAG = "ConfigInitManager";

    /**
     * Runs once, through LazyHolder; the global logger is set before the task and its network
     * config are built.
     */
    private ConfigInitManager() {

        // 配置Logger
        InitLogger.logger = new Logger();

        configTask = new ConfigInitTask(new NetConfig(
                new RequestInterceptor(),
                CallAdapterFactory.create(
                        LauncherThreadScheduler.getInstance(), null),
                FastJsonConverterFactory.create()));
        configTask.setTimeout(10 * 1000);
    }

    /**
     * The JVM initializes a holder class only once, on the first getInstance call, so one instance
     * is built even if threads race.
     */
    private static class LazyHolder {
        private static final ConfigInitManager instance = new ConfigInitManager();
    }

    private ConfigInitTask configTask;

    public static ConfigInitManager getInstance() {
        return LazyHolder.instance;
    }

    /**
     * compareAndSet lets only one caller through, so PROCESSSTAGE_AFTER_MAINACT runs once even if
     * both triggers reach reportStageIfReady together.
     */
    private AtomicBoolean stageReported = new AtomicBoolean(false);

    private boolean tokenChecked;
    private boolean mainActivityCreated;

    public void registerTimeListener() {
        DYNetTime.syncTime(this);
    }

    public void onMainActivityCreated() {
        mainActivityCreated = true;
        reportStageIfReady();
    }

    /**
     * 时间同步通知
     *
     */
    @Override
    public void onTimeSynced() {
        if (DYEnvConfig.isDebug) {
            MasterLog.f(TAG, "PROCESSSTAGE_AFTER_TIME_SYNC");
        }
        configTask.process(ConfigInitTask.PROCESSSTAGE_AFTER_TIME_SYNC);

        checkLoginState();

    }

    /**
     * 登录Token检测
     */
    private void checkLoginState() {
        // 未登录时直接标记检测完成
        if (!UserBox.getUserInfoApi().isLogin()) {
            onTokenChecked();
            return;
        }

        // ModuleBaseEnv.init must have set a listener first, or getListener returns null here. A
        // valid, expired or failed token all lead to the same step: start-up goes on whatever the
        // outcome.
        boolean check = ModuleBaseEnv.getListener().checkToken(new ModuleBaseEnv.CheckTokenCallback() {
            @Override
            public void onTokenValid() {
                ConfigInitManager.this.onTokenChecked();
            }

            @Override
            public void onTokenExpired() {
                ConfigInitManager.this.onTokenChecked();
            }

            @Override
            public void onTokenCheckError(String e) {
                ConfigInitManager.this.onTokenChecked();
            }
        });

        // A false return is taken to mean the check will not call back, so the stage is advanced
        // here directly.
        if (!check) {
            onTokenChecked();
        }

    }

    private void onTokenChecked() {
        if (DYEnvConfig.isDebug) {
            MasterLog.f(TAG, "PROCESSSTAGE_AFTER_TOKEN_CHECK");
        }
        configTask.process(ConfigInitTask.PROCESSSTAGE_AFTER_TOKEN_CHECK);
        tokenChecked = true;
        reportStageIfReady();
    }

    private void reportStageIfReady() {
        // 等待2个条件完成，才继续走流程
        if (mainActivityCreated && tokenChecked && stageReported.compareAndSet(false, true)) {
            if (DYEnvConfig.isDebug) {
                MasterLog.f(TAG, "PROCESSSTAGE_AFTER_MAINACT");
            }
            configTask.process(ConfigInitTask.PROCESSSTAGE_AFTER_MAINACT);

        }
    }
}
