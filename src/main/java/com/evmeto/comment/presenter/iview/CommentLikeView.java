/*
 * Callbacks reporting a like result and the updated count at a list position.
 */
package com.evmeto.comment.presenter.iview;

public interface CommentLikeView {
    void onLikeResult(boolean success, int position);

    void updateLike(int position, String count, int doAdd);
}
