/*
 * Comment text and like count for a like row. Being non-null selects the like layout.
 */
package com.dalroro.tribe.group.like.info;

import java.io.Serializable;

/**
 * 点赞-评论信息类
 */
public class CommentInfo implements Serializable {
    public String comment;
    /**
     * Kept as a String so that setText shows it as text.
     */
    public String likeNum;
}
