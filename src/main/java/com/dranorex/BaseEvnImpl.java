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
     * Always reports the token as valid and never invokes the callback.
     */
    @Override
    public boolean checkToken(ModuleBaseEnv.CheckTokenCallback callback) {
        return true;
    }
}
