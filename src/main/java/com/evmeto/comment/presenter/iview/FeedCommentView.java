/*
 * Adds reply success and error callbacks to publishing callbacks typed on the protobuf Comment.
 */
package com.evmeto.comment.presenter.iview;

import com.evmeto.comment.bean.ApiPBProto;

public interface FeedCommentView extends PublishView<ApiPBProto.Comment> {

    void onReplyPublished(ApiPBProto.Reply reply);

    void showReplyError(int code, String msg);
}
