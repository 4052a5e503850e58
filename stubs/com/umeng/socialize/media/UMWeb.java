/*
 * Stand-in for the Umeng social SDK's UMWeb (com.umeng.socialize.media), which is not published on
 * any public registry. A link card given by its URL.
 */
package com.umeng.socialize.media;

public class UMWeb extends BaseMediaObject {
    public UMWeb(String url) {
        super(url);
    }
}
