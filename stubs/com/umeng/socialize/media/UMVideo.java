/*
 * Stand-in for the Umeng social SDK's UMVideo (com.umeng.socialize.media), which is not published on
 * any public registry. A link card given by its URL.
 */
package com.umeng.socialize.media;

public class UMVideo extends BaseMediaObject {
    public UMVideo(String url) {
        super(url);
    }
}
