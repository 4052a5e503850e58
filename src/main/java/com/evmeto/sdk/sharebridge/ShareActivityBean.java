/*
 * Serializable share payload. fastjson maps the JSON keys name, content, platform, url and link
 * onto fields. The setters and getters for title, content, image URL and link all pass values
 * through DYStrUtils.fromHtmlToText. A value stored through a setter is therefore converted again
 * when read. Fields assigned directly, as ShareBridge does for platform and the scrs fields, skip
 * the conversion.
 */
package com.evmeto.sdk.sharebridge;

import com.alibaba.fastjson.annotation.JSONField;
import com.evmeto.lib.utils.DYStrUtils;

import java.io.Serializable;

public class ShareActivityBean implements Serializable {

    /**
     * 标题
     */
    @JSONField(name="name")
    public String title;
    /**
     * 内容
     */
    @JSONField(name="content")
    public String content;
    /**
     * 分享平台
     */
    @JSONField(name="platform")
    public String platform = "0";
    /**
     * 分享的图片地址
     */
    @JSONField(name="url")
    public String img_url;
    /**
     * 分享页面的link地址
     */
    @JSONField(name="link")
    public String link_url;

    public String yubadata;
    /**
     * 分享来源
     */
    public String from;

    /**
     * 1 图片分享
     * 0 普通分享
     * */
    public int type = 0;

    /**
     * 当link为空时，使用此地址
     * */
    public String defaultUrl;

    public String imgBase64;

    /** 屏幕分享的链接地址 */
    public String scrsurl;

    /** 屏幕分享的标题  */
    public String scrstitle;

    /** 屏幕分享的描述 */
    public String scrsdesc;

    public void setTitle(String title) {
        // The title is stored already converted from HTML to text.
        this.title = DYStrUtils.fromHtmlToText(title);
    }
    /** 链接分享类型 */
    public static final int SHARE_TYPE_LINK = 0;
    /** 图片分享类型 */
    public static final int SHARE_TYPE_PIC = 1;

    public String getTitle() {
        // The text is converted again on every read, including a title that fastjson or a direct
        // assignment stored raw.
        return DYStrUtils.fromHtmlToText(title);
    }

    public String getContent() {
        return DYStrUtils.fromHtmlToText(content);
    }

    public String getImg_url() {
        return DYStrUtils.fromHtmlToText(img_url);
    }

    public String getLink_url() {
        return DYStrUtils.fromHtmlToText(link_url);
    }

    public void setContent(String content) {
        this.content = DYStrUtils.fromHtmlToText(content);
    }

    public void setImg_url(String img_url) {
        this.img_url = DYStrUtils.fromHtmlToText(img_url);
    }

    public void setLink_url(String link_url) {
        this.link_url = DYStrUtils.fromHtmlToText(link_url);

    }
}
