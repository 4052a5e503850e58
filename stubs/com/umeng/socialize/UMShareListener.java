/*
 * Stand-in for the Umeng social SDK's UMShareListener (com.umeng.socialize), which is not published on
 * any public registry. Holds the callbacks a share reports through.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {
    void onStart(SHARE_MEDIA platform);

    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable t);

    void onCancel(SHARE_MEDIA platform);
}
