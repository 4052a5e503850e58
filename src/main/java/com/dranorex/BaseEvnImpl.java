package com.dranorex;

import com.evmeto.module.base.ModuleBaseEnv;

public class BaseEvnImpl implements ModuleBaseEnv.BaseEnvlistener{

    @Override
    public void onEnvReady() {

    }

    @Override
    public void onEnvCleared() {

    }

    /**
     * Always reports the token as valid (UserAppInit's expiry check renews it at start).
     */
    @Override
    public boolean checkToken(ModuleBaseEnv.CheckTokenCallback callback) {
        callback.onTokenValid();
        return true;
    }
}
