/*
 * Stand-in for the Umeng social SDK's SHARE_MEDIA (com.umeng.socialize.bean), which is not
 * published on any public registry. Holds only the platforms the app names.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ,
    QZONE,
    WEIXIN,
    WEIXIN_CIRCLE,
    SINA
}
