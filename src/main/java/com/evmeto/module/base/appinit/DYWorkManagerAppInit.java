/*
 * Under the "dyworkmanager_init" key, routes DYWorkManager's log output into StepLog. It hands
 * DYWorkManager a Logger whose log method passes each tag and message on unchanged, and does no
 * other work manager setup.
 */
package com.evmeto.module.base.appinit;

import android.app.Application;

import com.evmeto.init.common.app.AppInit;
import com.evmeto.init.common.app.IAppInit;
import com.evmeto.lib.dylog.log.StepLog;
import com.evmeto.lib.utils.workmanager.DYWorkManager;
import com.evmeto.lib.utils.workmanager.Logger;

/**
 * 工作管理器初始化注册类
 */
@AppInit(initKey = "dyworkmanager_init")
public class DYWorkManagerAppInit implements IAppInit {
    @Override
    public void init(Application application) {
        DYWorkManager.setLogger(new Logger() {
            @Override
            public void log(String tag, String msg) {
                StepLog.log(tag, msg);
            }
        });
    }
}
