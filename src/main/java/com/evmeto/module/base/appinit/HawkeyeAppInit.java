package com.evmeto.module.base.appinit;

import android.app.Application;

import com.evmeto.init.common.app.AppInit;
import com.evmeto.init.common.app.IAppInit;
import com.evmeto.lib.hawkeye.Hawkeye;

/**
 * Starts the APM probes (Hawkeye): page paths, stalls, probe tasks and, for the devices its rules
 * name, the performance tool.
 */
@AppInit(initKey = "hawkeye_init")
public class HawkeyeAppInit implements IAppInit {
    @Override
    public void init(Application application) {
        Hawkeye.getInstance().init(application);
    }
}
