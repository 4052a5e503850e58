/*
 * Callbacks a comment detail screen implements for counts, comment and hot-comment lists,
 * single-item and like updates, deletion, messages and loading.
 */
package com.evmeto.comment.presenter.iview;

import com.evmeto.comment.bean.ApiLocalPB;

public interface CommentDetailView {

    void setCommentCount(int count);

    void showCommentList(ApiLocalPB.CommentListData rsp);

    void showHotComments(ApiLocalPB.HotCommentData rsp);

    void updateComment(ApiLocalPB.Comment comment, int position, boolean shouldRefreshAll);

    void updateLikeState(int commentType, boolean like);

    void onDeleteClick();

    void showMessage(String msg);

    void hideLoading();
}
