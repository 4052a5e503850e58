/*
 * Prepares the user module at app start, registered under the AppInit key "user_init": it
 * initializes UserKit, checks token expiry, configures Umeng and registers the QQ, Weixin and
 * Weibo credentials that the login and binding flows authorize with.
 */
package com.evmeto.sdk.user.launch;

import android.app.Application;
import android.content.Context;

import com.evmeto.init.common.app.AppInit;
import com.evmeto.init.common.app.IAppInit;
import com.evmeto.sdk.user.UserKit;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

@AppInit(initKey = "user_init")
public class UserAppInit implements IAppInit {


    @Override
    public void init(Application application) {
        // The steps run in a fixed order: UserKit.init before checkTokenExpiry, and Umeng before
        // the platform keys.
        UserKit.init(application);
        UserKit.checkTokenExpiry();
        initUmeng(application, "YOUR_UMENG_APP_KEY", "umeng");
        initWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        initQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        initSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET", "http://sns.whalecloud.com");
    }

    /**
     * These helpers are public and static, so the same setup can be repeated with other keys; the
     * device type is fixed to phone.
     */
    public static void initUmeng(Context context, String appKey, String channel) {
        UMConfigure.init(context, appKey, channel, UMConfigure.DEVICE_TYPE_PHONE, "");
    }

    public static void initWeixin(String appId, String appSecret) {
        PlatformConfig.setWeixin(appId, appSecret);
    }

    public static void initQQZone(String appId, String appSecret) {
        PlatformConfig.setQQZone(appId, appSecret);

    }

    public static void initSinaWeibo(String appKey, String appSecret, String redirectUrl) {
        PlatformConfig.setSinaWeibo(appKey, appSecret, redirectUrl);
    }
}
