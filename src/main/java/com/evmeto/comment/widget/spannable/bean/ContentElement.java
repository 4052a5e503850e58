package com.evmeto.comment.widget.spannable.bean;

/**
 * One run of parsed content: plain text or a "#[type,...]" tag with its fields.
 */
public class ContentElement {
    public String text;
    public String style;
    public String src;
    public String url;
    public String title;
    public String thumb;
    public String argsId;
    public String typeId;
    public String from;
    public String num;
    public String player;
    public String safe;
    public String swf;
    public String linkStyle;
}
