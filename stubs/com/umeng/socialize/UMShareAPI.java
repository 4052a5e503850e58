/*
 * Stand-in for the Umeng social SDK's UMShareAPI (com.umeng.socialize), which is not published on
 * any public registry. No WeChat, QQ or Weibo client can be reached from this build, so every
 * platform behaves as one that is not installed: a user-info request starts and then ends in
 * onError with a not-installed message. It never reports a signed-in user.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

    /**
     * Action code reported to UMAuthListener for a user-info request.
     */
    private static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;

    private UMShareConfig shareConfig = new UMShareConfig();

    private UMShareAPI() {
    }

    /**
     * One shared instance per process, as with the real SDK.
     */
    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void setShareConfig(UMShareConfig config) {
        if (config != null) {
            shareConfig = config;
        }
    }

    /**
     * Asks the platform for the user's profile (authorizing first when the config asks for it).
     * The platform's app is never installed here, so the listener gets onStart and then onError.
     */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        listener.onStart(platform);
        listener.onError(platform, ACTION_GET_PROFILE,
                new Throwable("The " + platform + " app is not installed"));
    }

    /**
     * Whether the platform's app is on the phone. No WeChat, QQ or Weibo client exists here.
     */
    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return false;
    }

    /**
     * Hands a platform app's authorization result back to the SDK. No platform app is ever
     * started here, so there is never a pending authorization to finish.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
