/*
 * Stand-in for the Umeng social SDK's UMShareConfig (com.umeng.socialize), which is not published
 * on any public registry. Only holds the options it is given.
 */
package com.umeng.socialize;

public class UMShareConfig {

    private boolean needAuthOnGetUserInfo;

    /**
     * Whether getPlatformInfo first runs the platform's authorization step.
     */
    public UMShareConfig isNeedAuthOnGetUserInfo(boolean need) {
        needAuthOnGetUserInfo = need;
        return this;
    }
}
