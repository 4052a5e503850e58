package com.evmeto.comment.bean;

/**
 * The row of the comment list that holds the host's header view.
 */
public class CommentDetailHeaderBean {
}
