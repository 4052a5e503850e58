/*
 * Stand-in for the Umeng social SDK's UMEmoji (com.umeng.socialize.media), which is not published on
 * any public registry. A WeChat sticker given by URL.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMEmoji extends BaseMediaObject {
    public UMEmoji(Context context, String url) {
        super(url);
    }
}
