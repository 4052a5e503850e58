package com.evmeto.sdk.sharebridge.screenshare;

/**
 * Title, description and link that go with a screenshot share.
 */
public class ScreenShareInfo {
    public String title;
    public String description;
    public String link;
}
