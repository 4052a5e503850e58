/*
 * Sends a like or an unlike for one comment and reports the result to `CommentLikeView` by list
 * position. Requests use the proto Retrofit and `HeaderHelper` signing, like the other presenters.
 * Unlike those presenters, the query keys here are camelCase (`newsId`, `relateId`).
 */
package com.evmeto.comment.presenter;

import android.text.TextUtils;

import com.evmeto.comment.bean.ApiPBProto;
import com.evmeto.comment.consts.StringConstant;
import com.evmeto.comment.data.http.ApiHelper;
import com.evmeto.comment.data.http.retrofit.CommonCallback;
import com.evmeto.comment.data.http.retrofit.RetrofitHelper;
import com.evmeto.comment.module.HeaderHelper;
import com.evmeto.comment.presenter.iview.CommentLikeView;
import com.google.protobuf.ByteString;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description 喜欢的请求和交互
 */
public class CommentLikePresenter extends BasePresenter<CommentLikeView> {

    /**
     * isLiked is the current state: true calls unlikeComment and false calls likeComment. Both use
     * the same path, signature and params: userId is sent as newsId only when non-empty, and
     * commentUserId is always sent as relateId.
     */
    public void updateLike(boolean isLiked, String commentId, int position, String userId, String commentUserId) {
        // The boolean given to `onLikeResult` is the state before the toggle. Unliking a liked
        // comment reports true, and liking an unliked one reports false.
        if (isLiked) {
            Map<String, String> paramsMap = new HashMap<>();
            if (!TextUtils.isEmpty(userId)) {
                paramsMap.put("newsId", userId);
            }
            paramsMap.put("relateId", commentUserId);
            // Both branches sign the same `likeUrl` path with the same comment id, so the two
            // requests differ only in which `ApiHelper` method is called.
            Map<String, String> headers = new HeaderHelper().buildHeaders(StringConstant.likeUrl.replace("{comment_id}",commentId));
            RetrofitHelper.createProtoRetrofit().create(ApiHelper.class)
                    .unlikeComment(commentId, headers, paramsMap).
                    enqueue(new CommonCallback<ApiPBProto.CommonRsp>() {
                        @Override
                        public void onSuccess(ByteString byteString) {
                            view.onLikeResult(true, position);
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMessage) {
                            // The server's `errorCode` and `errorMessage` are discarded. The view
                            // always receives -1 and a fixed network error text, whatever the
                            // cause.
                            view.updateLike(-1, "网络连接异常，请重试", position);
                        }
                    });
        } else {
            Map<String, String> paramsMap = new HashMap<>();
            if (!TextUtils.isEmpty(userId)) {
                paramsMap.put("newsId", userId);
            }
            paramsMap.put("relateId", commentUserId);
            Map<String, String> headers = new HeaderHelper().buildHeaders(StringConstant.likeUrl.replace("{comment_id}",commentId));
            RetrofitHelper.createProtoRetrofit().create(ApiHelper.class)
                    .likeComment(commentId, headers, paramsMap).
                    enqueue(new CommonCallback<ApiPBProto.CommonRsp>() {
                        @Override
                        public void onSuccess(ByteString byteString) {
                            // Reports false, the pre-toggle state, along with the row position.
                            view.onLikeResult(false, position);
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMessage) {
                            // This is the same failure report as the unlike branch, so the view
                            // cannot tell which request failed.
                            view.updateLike(-1, "网络连接异常，请重试", position);
                        }
                    });
        }
    }

    @Override
    public void onDestroy() {

    }
}
