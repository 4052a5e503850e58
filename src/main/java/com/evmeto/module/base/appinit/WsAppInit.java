package com.evmeto.module.base.appinit;

import android.app.Application;

import com.evmeto.init.common.app.AppInit;
import com.evmeto.init.common.app.IAppInit;
import com.evmeto.sdk.ws.WsInitManager;

/**
 * Opens the long connection: fetches the ws config and connects to its nodes. Runs after
 * NetSDKAppInit, whose client the config request uses.
 */
@AppInit(initKey = "ws_init")
public class WsAppInit implements IAppInit {
    @Override
    public void init(Application application) {
        WsInitManager.getInstance().fetchWsConfig();
    }
}
