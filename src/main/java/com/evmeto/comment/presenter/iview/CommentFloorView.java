/*
 * Callbacks a comment floor screen implements for reply counts, paging, the root comment, reply
 * lists, likes, bans, empty state and loading indicators.
 */
package com.evmeto.comment.presenter.iview;

import com.evmeto.comment.bean.ApiLocalPB;

public interface CommentFloorView {

    void setReplyCount(int count);

    void setHasMore(boolean hasMore);

    void showComment(ApiLocalPB.GetCommentData commentData);

    void updateLikeState(int commentType, boolean like);

    void onDeleteClick();

    void showReplyList(ApiLocalPB.ReplyListData rsp);

    void onBanSuccess(int position);

    void showEmpty();

    void setRefreshing(boolean refresh);

    void hideNetWaitingDialog();
}
