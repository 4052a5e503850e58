/*
 * Under the "syncservicetimer_init" key, calls registerTimeListener on the ConfigInitManager
 * singleton. The Application argument is not used.
 */
package com.evmeto.module.base.appinit;

import android.app.Application;

import com.evmeto.init.common.app.AppInit;
import com.evmeto.init.common.app.IAppInit;
import com.evmeto.module.base.ConfigInitManager;

@AppInit(initKey = "syncservicetimer_init")
public class SyncServiceTimeAppInit implements IAppInit {
    @Override
    public void init(Application context) {
        ConfigInitManager.getInstance().registerTimeListener();
    }
}
