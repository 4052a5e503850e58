package com.evmeto.module.base.appinit;

import android.app.Application;

import com.evmeto.init.common.app.AppInit;
import com.evmeto.init.common.app.IAppInit;
import com.evmeto.lib.identify.DYIdentifyHelper;

/**
 * Asks the device-identifier SDK for the OAID, which DYIdentifyHelper keeps in DYKV. Runs after
 * MMKVAppInit.
 */
@AppInit(initKey = "identify_init")
public class IdentifyAppInit implements IAppInit {
    @Override
    public void init(Application application) {
        DYIdentifyHelper.getInstance().init(application);
    }
}
