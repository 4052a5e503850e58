/*
 * Application class that prepares the shared environment and runs the startup stages. onCreate
 * installs BaseEvnImpl and UserInfoImpl into ModuleBaseEnv, starts image loading and downloads,
 * and sets the listener that sends a screen to the launcher. Only then does it call the base
 * onCreate. initAppTasks creates an AppInitTask for the current process and processes stages one
 * to three in order. Most other lifecycle hooks are empty.
 */
package com.dranorex;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.evmeto.init.api.app.AppInitTask;
import com.evmeto.init.api.app.ProcessFinishListener;
import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.image.DYImageLoader;
import com.evmeto.lib.utils.DYAppUtils;
import com.evmeto.module.base.DYBaseApplication;
import com.evmeto.module.base.ModuleBaseEnv;
import com.evmeto.module.base.SoraActivity;
import com.evmeto.sdk.download.DYDownload;
import com.orhanobut.logger.MasterLog;

public class TribeApplication extends DYBaseApplication {

    private AppInitTask initTask;


    @Override
    public void onCreate() {
        // Runs before anything else in onCreate, so the environment and user-info implementations
        // are in place before the base class's onCreate.
        ModuleBaseEnv.init(new BaseEvnImpl(), new UserInfoImpl());

        DYImageLoader.initialize(this);

        DYDownload.init(this);

        // A screen opened before the permissions or the start are done opens the launcher.
        SoraActivity.setJumpToLaunchListener(new SoraActivity.IJumpToLaunchListener() {
            @Override
            public void onJumpToLaunch(Context context) {
                // The context is used to start TribeLauncherActivity.
                context.startActivity(new Intent(context, TribeLauncherActivity.class));
            }
        });


        super.onCreate();
    }

    /**
     * 返回当前模块application
     *
     * @return 当前模块application
     */
    @Override
    public Application getEnvApplication() {
        return this;
    }

    /**
     * 是否为debug模式
     *
     * @return true: debug模式，false: release模式
     */
    @Override
    public boolean isDebugMode() {
        // Fixed at false. Logging is switched by DYEnvConfig.isDebug in initAppTasks instead.
        return false;
    }

    /**
     * 获取当前渠道包
     *
     * @return 返回渠道包
     */
    @Override
    public String getChannelName() {
        return "1577091063704";
    }

    @Override
    public void initApp() {
    }

    @Override
    public void initAppModules() {

    }


    @Override
    public void initOtherModules() {
    }

    /**
     * 创建初始化任务并依次执行各阶段
     */
    @Override
    public void initAppTasks() {
        MasterLog.setEnabled(DYEnvConfig.isDebug);

        // Gets this process's name and the main process name, so the task can tell which process
        // it runs in. Stages STAGE_FIRST through STAGE_THIRD bound the range it accepts.
        initTask = new AppInitTask(
                DYEnvConfig.appContext,
                DYAppUtils.getProcessName(this, Process.myPid()),
                getApplicationInfo().processName,
                AppProcessStage.STAGE_FIRST,
                AppProcessStage.STAGE_THIRD,
                true);
        // The stages are processed in ascending order, and their finish listeners do nothing.
        initTask.process(AppProcessStage.STAGE_FIRST, new ProcessFinishListener() {
            @Override
            public void onFinish() {
            }
        });
        initTask.process(AppProcessStage.STAGE_SECOND, new ProcessFinishListener() {
            @Override
            public void onFinish() {
            }
        });
        initTask.process(AppProcessStage.STAGE_THIRD, new ProcessFinishListener() {
            @Override
            public void onFinish() {
            }
        });
    }

    @Override
    public void onFirstLaunch() {
    }


    @Override
    public void initDelayedModules() {

    }

    @Override
    public void initIdleModules() {

    }

    @Override
    public void initStatistics() {

    }

    @Override
    public void initDebugTools() {

    }
}
