/*
 * Plain holder of a user's id, nickname, display colour and whether they are the author; the
 * no-argument constructor leaves every field at its default.
 */
package com.evmeto.comment.widget.spannable.bean;

/**
 * A user named in a reply line.
 */
public class ReplyUser {
    public String uid;
    public String nickname;
    public int color;
    public boolean isAuthor;

    public ReplyUser() {
    }

    public ReplyUser(String uid, String nickname, int color, boolean isAuthor) {
        this.uid = uid;
        this.nickname = nickname;
        this.color = color;
        this.isAuthor = isAuthor;
    }
}
