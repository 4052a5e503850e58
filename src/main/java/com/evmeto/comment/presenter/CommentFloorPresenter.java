/*
 * Presenter for one comment's floor page. It loads the comment, pages its replies, updates comment
 * and reply state, and bans a user. Every request follows the same path: build a query map, sign
 * headers for the filled URL path, create a new proto Retrofit, and enqueue a `CommonCallback`. On
 * success the callback receives the payload as a `ByteString`, parses it into the `ApiPBProto`
 * message, wraps it in `ApiLocalPB` and hands it to `view`. Parse errors and request failures
 * reach the view through separate methods per request. The callbacks use `view` without a null
 * check, so it must still be attached when responses arrive.
 */
package com.evmeto.comment.presenter;

import android.text.TextUtils;

import com.evmeto.comment.bean.ApiLocalPB;
import com.evmeto.comment.bean.ApiPBProto;
import com.evmeto.comment.consts.StringConstant;
import com.evmeto.comment.data.http.ApiHelper;
import com.evmeto.comment.data.http.retrofit.CommonCallback;
import com.evmeto.comment.data.http.retrofit.RetrofitHelper;
import com.evmeto.comment.module.HeaderHelper;
import com.evmeto.comment.presenter.iview.CommentFloorView;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.HashMap;
import java.util.Map;

public class CommentFloorPresenter extends BasePresenter<CommentFloorView> {

    /**
     * Time in milliseconds of the last click accepted by `isDoubleClick`. It starts at 0, so the
     * first click is always accepted.
     */
    private long lastClickTime;


    /**
     * Maps the arguments onto the query: `newsId` becomes `feed_id`, `relateId` becomes
     * `post_uid`, and `userId` becomes `news_id` only when non-empty. `show_medal` is always "1".
     */
    public void fetchComment(String newsId, String relateId, String commentId, String userId) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("feed_id", newsId);
        paramsMap.put("post_uid",relateId);
        if(!TextUtils.isEmpty(userId)){
            paramsMap.put("news_id", userId);
        }
        //打开评论楼层勋章显示
        paramsMap.put("show_medal", "1");
        // The signature covers the path, so the header path is built from the same `commentId`
        // that `getComment` receives.
        Map<String, String> headers = new HeaderHelper().buildHeaders(StringConstant.commentItemUrl.replace("{comment_id}",commentId));
        RetrofitHelper.createProtoRetrofit().create(ApiHelper.class)
                .getComment(commentId, headers, paramsMap).
                enqueue(new CommonCallback<ApiPBProto.CommonRsp>() {
                    @Override
                    public void onSuccess(ByteString byteString) {
                        try {
                            ApiPBProto.GetCommentData getCommentData = ApiPBProto.GetCommentData.parseFrom(byteString);
                            view.showComment(new ApiLocalPB.GetCommentData(getCommentData));
                        } catch (InvalidProtocolBufferException e) {
                            // A payload that cannot be parsed reaches the view as a reply count of
                            // -1. A failed request passes its error code through the same
                            // `setReplyCount` channel.
                            view.setReplyCount(-1);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        view.setReplyCount(errorCode);
                    }
                });

    }

    /**
     * A click counts as a double click when it comes more than 0 and under 800 ms after the last
     * accepted click. Rejected clicks do not move `lastClickTime`, so the window runs from the
     * first click of a burst. For example, clicks at 1000, 1500 and 1900 give false, true and
     * false. The third one resets the window to 1900. A difference of 0 or less also counts as a
     * new click.
     */
    public boolean isDoubleClick() {
        long time = System.currentTimeMillis();
        long diff = time - lastClickTime;
        if (0 < diff && diff < 800) {
            return true;
        } else {
            lastClickTime = time;
        }

        return false;
    }

    /**
     * Sends `page`, `relateId` (holding `newsId`) and `post_uid` (holding `comment`), plus
     * `news_id` when `userId` is non-empty. `cid` fills both the request path and the signed path.
     */
    public void fetchReplyList(String newsId, String comment, String cid, int pageNum, String userId) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("page", pageNum + "");
        paramsMap.put("relateId",newsId);
        paramsMap.put("post_uid", comment);
        if(!TextUtils.isEmpty(userId)){
            paramsMap.put("news_id", userId);
        }
        Map<String, String> headers = new HeaderHelper().buildHeaders(StringConstant.replyListUrl.replace("{comment_id}",cid));
        RetrofitHelper.createProtoRetrofit().create(ApiHelper.class)
                .getReplyList(cid, headers, paramsMap).
                enqueue(new CommonCallback<ApiPBProto.CommonRsp>() {
                    @Override
                    public void onSuccess(ByteString byteString) {
                        try {
                            ApiPBProto.ReplyListData replyList = ApiPBProto.ReplyListData.parseFrom(byteString);
                            view.showReplyList(new ApiLocalPB.ReplyListData(replyList));
                        } catch (InvalidProtocolBufferException e) {
                            // Both an unparsable payload and a failed request end in
                            // `onDeleteClick`, so the view cannot tell them apart.
                            view.onDeleteClick();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        view.onDeleteClick();
                    }
                });
    }

    /**
     * Only `post_uid` goes to the server. `isLiked` is not sent and is only echoed back:
     * `setHasMore` receives it on success and `setRefreshing` receives it on failure.
     */
    public void updateCommentState(String commentId, String relateId, boolean isLiked){
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("post_uid",relateId);
        Map<String, String> headers = new HeaderHelper().buildHeaders(StringConstant.commentItemUrl.replace("{comment_id}",commentId));
        RetrofitHelper.createProtoRetrofit().create(ApiHelper.class)
                .updateCommentState(commentId, headers, paramsMap).
                enqueue(new CommonCallback<ApiPBProto.CommonRsp>() {
                    @Override
                    public void onSuccess(ByteString byteString) {
                        view.setHasMore(isLiked);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        view.setRefreshing(isLiked);
                    }
                });
    }

    /**
     * Signs `replyDetailUrl` with the reply id. On success the view gets the row position and the
     * caller's `isLiked` through `updateLikeState`. On failure it gets only `showEmpty`, and the
     * error code is dropped.
     */
    public void updateReplyState(String replyId, String replyTo , int position, boolean isLiked){
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("post_uid",replyTo);
        Map<String, String> headers = new HeaderHelper().buildHeaders(StringConstant.replyDetailUrl.replace("{reply_id}",replyId));
        RetrofitHelper.createProtoRetrofit().create(ApiHelper.class)
                .updateReplyState(replyId, headers, paramsMap).
                enqueue(new CommonCallback<ApiPBProto.CommonRsp>() {
                    @Override
                    public void onSuccess(ByteString byteString) {
                        view.updateLikeState(position,isLiked);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        view.showEmpty();
                    }
                });
    }

    @Override
    public void onDestroy() {

    }

    /**
     * 禁言接口
     *
     * @param otherUserid
     * @param type 3 是一周禁言，其他为永久禁言
     * @param position
     */
    public void banUser(String otherUserid, int type, int position) {
        // `type` 3 selects `ONE_WEEK`, and every other value, such as 0 or 1, selects `FOREVER`.
        // The request body is the protobuf `BanReq`, and the signed path is the placeholder-free
        // `banUrl`.
        ApiPBProto.BanReq.Builder banReqBuilder = ApiPBProto.BanReq.newBuilder();
        if (type == 3) {
            banReqBuilder.setDurationType(ApiPBProto.BanDurationType.ONE_WEEK);
        } else {
            banReqBuilder.setDurationType(ApiPBProto.BanDurationType.FOREVER);
        }
        banReqBuilder.setUid(otherUserid);
        ApiPBProto.BanReq banReq = banReqBuilder.build();
        Map<String, String> headers = new HeaderHelper().buildHeaders(StringConstant.banUrl);
        RetrofitHelper.createProtoRetrofit().create(ApiHelper.class)
                .banUser(headers, banReq).
                enqueue(new CommonCallback<ApiPBProto.CommonRsp>() {
                    @Override
                    public void onSuccess(ByteString byteString) {
                        // Success hands back only the position. Failure just hides the waiting
                        // dialog, and its code and message are discarded.
                        view.onBanSuccess(position);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        view.hideNetWaitingDialog();
                    }
                });
    }
}
