package com.dranorex.im;

import android.content.Context;

import com.dranorex.im.base.IMEventListener;
import com.dranorex.im.base.IMKitCallBack;

/**
 * Entry of the IM kit: start, log in and out, listen to IM events. The work is done by
 * {@link TIMKitImpl} over the IM SDK.
 */
public class IMKit {

    /**
     * Whether a user is logged in to IM.
     */
    public static boolean loggedIn;

    public static void init(Context context, int sdkAppId) {
        TIMKitImpl.init(context, sdkAppId);
    }

    public static void login(String userId, String userSig, IMKitCallBack callBack) {
        TIMKitImpl.login(userId, userSig, callBack);
    }

    public static void logout(IMKitCallBack callBack) {
        TIMKitImpl.logout(callBack);
    }

    public static void addIMEventListener(IMEventListener listener) {
        TIMKitImpl.addIMEventListener(listener);
    }

    public static void removeIMEventListener(IMEventListener listener) {
        TIMKitImpl.removeIMEventListener(listener);
    }
}
