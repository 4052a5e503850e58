/*
 * Stand-in for the Umeng social SDK's UMMin (com.umeng.socialize.media), which is not published on
 * any public registry. A WeChat mini-program card.
 */
package com.umeng.socialize.media;

public class UMMin extends BaseMediaObject {
    private String path;
    private String userName;

    public UMMin(String url) {
        super(url);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
