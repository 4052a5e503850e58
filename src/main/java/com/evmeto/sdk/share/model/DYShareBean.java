/*
 * Immutable-style value object for one share request: it carries the target type, the text and
 * link shown in the share, an image as a URL or a Bitmap, and the mini program and emoji fields
 * used for WeChat. Instances come from the nested Builder, where each setter stores one value and
 * returns the builder for chaining, or from the nine-argument constructor. Every field stays
 * public and mutable after construction.
 */
package com.evmeto.sdk.share.model;

import android.graphics.Bitmap;

/**
 * Bean
 */

public class DYShareBean {

    /**
     * Target of the share; DYShareUtils converts it to the SDK's SHARE_MEDIA, and it is null if
     * the builder never set it.
     */
    public DYShareType shareType;
    public String title;//分享标题
    public String content;//分享描述
    public String thumbUrl;//缩略图地址
    public String targetUrl;//网页链接地址
    public Bitmap bitmap;

    public String wxMiniPath;           //要打开的小程序页路径
    public String wxMiniUserName;       //拉起的小程序的原始id
    public String wxEmojiUrl;        //图片视频Url

    /**
     * Fields left unset stay null, since no setter or build step supplies defaults or checks
     * required values.
     */
    public static class Builder {

        private DYShareType shareType;

        private String title;//分享标题
        private String content;//分享描述
        private String thumbUrl;//缩略图地址
        private String targetUrl;//网页链接地址
        private Bitmap bitmap;

        private String wxMiniPath;           //要打开的小程序页路径
        private String wxMiniUserName;       //拉起的小程序的原始id
        private String wxEmojiUrl;        //图片视频Url

        public Builder() {

        }

        public Builder setShareType(DYShareType shareType) {
            this.shareType = shareType;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setThumbUrl(String thumbUrl) {
            this.thumbUrl = thumbUrl;
            return this;
        }

        public Builder setTargetUrl(String targetUrl) {
            this.targetUrl = targetUrl;
            return this;
        }

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Builder setWxMiniPath(String wxMiniPath) {
            this.wxMiniPath = wxMiniPath;
            return this;
        }

        public Builder setWxMiniUserName(String wxMiniUserName) {
            this.wxMiniUserName = wxMiniUserName;
            return this;
        }

        public Builder setWxEmojiUrl(String wxEmojiUrl) {
            this.wxEmojiUrl = wxEmojiUrl;
            return this;
        }


        /**
         * Each call creates a new bean from the builder's current values, so one builder can
         * produce several beans that share the same Bitmap reference.
         */
        public DYShareBean build() {
            return new DYShareBean(shareType, title, content, thumbUrl, targetUrl, bitmap, wxMiniPath, wxMiniUserName, wxEmojiUrl);
        }


    }

    /**
     * Assigns every argument as given, with no null checks or copies.
     */
    public DYShareBean(DYShareType shareType, String title, String content, String thumbUrl, String targetUrl, Bitmap bitmap, String wxMiniPath, String wxMiniUserName, String wxEmojiUrl) {
        this.shareType = shareType;
        this.title = title;
        this.content = content;
        this.thumbUrl = thumbUrl;
        this.targetUrl = targetUrl;
        this.bitmap = bitmap;
        this.wxMiniPath = wxMiniPath;
        this.wxMiniUserName = wxMiniUserName;
        this.wxEmojiUrl = wxEmojiUrl;
    }

    /**
     * Prints the Bitmap through its own toString, not its pixels, so the output stays short.
     */
    @Override
    public String toString() {
        return "DYShareBean{" +
                "shareType=" + shareType +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", thumbUrl='" + thumbUrl + '\'' +
                ", targetUrl='" + targetUrl + '\'' +
                ", bitmap=" + bitmap +
                ", wxMiniPath='" + wxMiniPath + '\'' +
                ", wxMiniUserName='" + wxMiniUserName + '\'' +
                ", wxEmojiUrl='" + wxEmojiUrl + '\'' +
                '}';
    }
}
