/*
 * Under the "loadappconfig_init" key, calls onMainActivityCreated on the ConfigInitManager
 * singleton. The Application argument is not used.
 */
package com.evmeto.module.base.appinit;

import android.app.Application;

import com.evmeto.init.common.app.AppInit;
import com.evmeto.init.common.app.IAppInit;
import com.evmeto.module.base.ConfigInitManager;

@AppInit(initKey = "loadappconfig_init")
public class LoadConfigAppInit implements IAppInit {
    @Override
    public void init(Application context) {
        ConfigInitManager.getInstance().onMainActivityCreated();
    }
}
