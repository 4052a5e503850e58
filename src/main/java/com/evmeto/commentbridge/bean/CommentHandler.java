/*
 * Carries comment display settings (an enabled flag, a download callback, a refresh listener, a
 * view and an integer id) to ICommentProvider.createFragment; its Builder writes the private
 * fields directly and hands over the finished object.
 */
package com.evmeto.commentbridge.bean;

import android.view.View;

import com.evmeto.commentbridge.callback.ICommentCallBack;
import com.evmeto.commentbridge.callback.IRefreshListener;

/**
 * 只能用Builder构造
 */
public class CommentHandler {

    /**
     * Defaults to true with both listeners null, so a Builder that sets nothing yields an enabled
     * handler with no callbacks.
     */
    private boolean enabled = true;
    private ICommentCallBack callBack = null;
    private IRefreshListener refreshListener = null;
    private View commentView;
    private int commentId;

    private CommentHandler() {

    }

    public boolean getEnabled() {
        return enabled;
    }

    public ICommentCallBack getCallBack() {
        return callBack;
    }

    public IRefreshListener getRefreshListener() {
        return refreshListener;
    }

    public View getCommentView() {
        return commentView;
    }

    public int getCommentId() {
        return commentId;
    }

    public static class Builder {

        private CommentHandler handler;

        public Builder() {
            handler = new CommentHandler();
        }

        public Builder setEnabled(boolean enabled) {
            handler.enabled = enabled;
            return this;
        }

        public Builder setCallBack(ICommentCallBack callBack) {
            handler.callBack = callBack;
            return this;
        }

        public Builder setRefreshListener(IRefreshListener refreshListener) {
            handler.refreshListener = refreshListener;
            return this;
        }

        public Builder setCommentView(View commentView) {
            handler.commentView = commentView;
            return this;
        }

        public Builder setCommentId(int commentId) {
            handler.commentId = commentId;
            return this;
        }

        /**
         * Returns the one instance made in the Builder constructor, so setters called after build,
         * or a second build, change and share that same object.
         */
        public CommentHandler build() {
            return handler;
        }
    }
}
