/*
 * Stand-in for the Umeng social SDK's PlatformConfig (com.umeng.socialize), which is not published
 * on any public registry. The setters only record each platform's keys; nothing is registered
 * with WeChat, QQ or Weibo.
 */
package com.umeng.socialize;

public class PlatformConfig {

    static String weixinAppId;
    static String weixinAppSecret;
    static String qqZoneAppId;
    static String qqZoneAppKey;
    static String sinaWeiboAppKey;
    static String sinaWeiboAppSecret;
    static String sinaWeiboRedirectUrl;

    private PlatformConfig() {
    }

    public static void setWeixin(String appId, String appSecret) {
        weixinAppId = appId;
        weixinAppSecret = appSecret;
    }

    public static void setQQZone(String appId, String appKey) {
        qqZoneAppId = appId;
        qqZoneAppKey = appKey;
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
        sinaWeiboAppKey = appKey;
        sinaWeiboAppSecret = appSecret;
        sinaWeiboRedirectUrl = redirectUrl;
    }
}
