/*
 * Stand-in for the Umeng common SDK's UMConfigure (com.umeng.commonsdk), which is not published
 * on any public registry. init only records the values it is given; no Umeng service is reached.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    static Context context;
    static String appKey;
    static String channel;
    static int deviceType;
    static String pushSecret;

    private UMConfigure() {
    }

    /**
     * Records the app key, channel, device type and push secret. Only the application context is
     * kept, so an Activity passed here is not held.
     */
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        UMConfigure.context = context == null ? null : context.getApplicationContext();
        UMConfigure.appKey = appKey;
        UMConfigure.channel = channel;
        UMConfigure.deviceType = deviceType;
        UMConfigure.pushSecret = pushSecret;
    }

    static boolean logEnabled;

    /**
     * Records whether the SDK should log; the stand-in has nothing to log.
     */
    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }
}
