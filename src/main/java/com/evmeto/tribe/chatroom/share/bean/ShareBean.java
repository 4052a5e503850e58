/*
 * Carries a shared item's id, URL, title and payload, and defines the type codes "1" for grid and
 * "2" for large that ShareContentManager compares against.
 */
package com.evmeto.tribe.chatroom.share.bean;

public class ShareBean {
    
    public static final String TYPE_GRID = "1";
    public static final String TYPE_LARGE = "2";

    public String shareContentId;
    public String shareUrl;
    public String shareTitle;
    private String payload;

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }
}
