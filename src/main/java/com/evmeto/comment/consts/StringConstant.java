/*
 * URL path templates for the comment API, all relative to the Retrofit base URL. Presenters
 * replace the `{feed_id}`, `{comment_id}` or `{reply_id}` placeholder before signing headers, and
 * `HeaderHelper` prefixes "/". `commentItemUrl` and `commentDetailUrl` hold the same path.
 */
package com.evmeto.comment.consts;

public class StringConstant {
    // 评论相关接口
    public static final String banUrl = "cmt/ban";
    public static final String commentUrl = "cmt/comment";
    public static final String replyUrl ="cmt/reply";
    public static final String commentListUrl = "cmt/commentlist/{feed_id}";
    public static final String hotCommentUrl = "cmt/hotcomment/{feed_id}";
    public static final String likeUrl = "cmt/like/{comment_id}";
    public static final String commentDetailUrl = "cmt/comment/{comment_id}";
    public static final String replyListUrl = "cmt/replylist/{comment_id}";
    public static final String replyDetailUrl = "cmt/reply/{reply_id}";
    // 评论相关
    public static final String commentItemUrl = "cmt/comment/{comment_id}";
    // 图片相关接口
    public static final String imagePrerequestUrl = "cmt/image/prerequest";
    // 举报
    public static final String reportUrl = "cmt/report";

}
