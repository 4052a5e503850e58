package com.dranorex.im.appinit;

import android.app.Application;

import com.dranorex.im.IMKit;
import com.dranorex.im.UserStateIMImpl;
import com.evmeto.init.common.app.IAppInit;
import com.evmeto.lib.utils.DYKV;
import com.evmeto.lib.utils.DYNumberUtils;
import com.evmeto.sdk.user.UserInfoManger;
import com.evmeto.sdk.user.UserKit;

/**
 * Starts the IM kit with the saved IM app id and ties IM login to the app's session; a user
 * already logged in at start is logged in to IM right away.
 */
public class IMAppinit implements IAppInit {

    /**
     * DYKV key of the IM app id the chat room config hands out.
     */
    public static final String KEY_APP_ID = "im_app_id";

    private static final UserStateIMImpl userState = new UserStateIMImpl();

    @Override
    public void init(Application application) {
        IMKit.init(application, (int) DYNumberUtils.parseLong(DYKV.getDefault().getString(KEY_APP_ID)));
        UserKit.addStateListener(userState);
        if (UserInfoManger.getInstance().isLoggedIn()) {
            userState.onLogin();
        }
    }
}
