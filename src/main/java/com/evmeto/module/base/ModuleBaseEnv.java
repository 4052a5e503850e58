/*
 * Static holder for the environment listener supplied by the app. init stores the listener and
 * hands the user-info API to UserBox. getListener returns null until init runs.
 */
package com.evmeto.module.base;

import com.evmeto.module.base.user.UserBox;
import com.evmeto.module.base.user.UserInfoApi;

public class ModuleBaseEnv {

    private static ModuleBaseEnv.BaseEnvlistener listener;

    public static ModuleBaseEnv.BaseEnvlistener getListener() {
        return listener;
    }


    public static void init(ModuleBaseEnv.BaseEnvlistener l, UserInfoApi userInfoApi) {
        ModuleBaseEnv.listener = l;

        UserBox.setUserInfoApi(userInfoApi);
    }

    public interface CheckTokenCallback {
        void onTokenValid();

        void onTokenExpired();

        void onTokenCheckError(String e);
    }

    public interface BaseEnvlistener {


        void onEnvReady();

        void onEnvCleared();

        /**
         * ConfigInitManager treats a false return as a finished check and moves on without waiting
         * for the callback.
         */
        boolean checkToken(ModuleBaseEnv.CheckTokenCallback callback);
    }

}
