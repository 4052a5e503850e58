/*
 * Registered under the "crashhandler_init" key, this init step installs the CrashHandler singleton
 * with the Application as its context.
 */
package com.evmeto.module.base.appinit;

import android.app.Application;

import com.evmeto.init.common.app.AppInit;
import com.evmeto.init.common.app.IAppInit;

@AppInit(initKey = "crashhandler_init")
public class CrashHandlerAppInit implements IAppInit {
    @Override
    public void init(Application context) {
        CrashHandler.getInstance().init(context);
    }
}
