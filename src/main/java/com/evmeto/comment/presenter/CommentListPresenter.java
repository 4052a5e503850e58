/*
 * Presenter for a feed's comment list page. It fetches the paged comment list and the hot
 * comments, bans a comment's author, updates a comment's state, and guards against double clicks.
 * `pageType`, fixed at construction, decides the hot-comment page size. Both fetches send
 * `CommentManager.environment` as `relate_type`, read at call time, which `CommentInit` sets from
 * the debug run mode. Requests follow the same pattern as the other presenters: signed headers for
 * the filled path, a new proto Retrofit, and callbacks that parse the `ByteString` payload and
 * call `view` directly.
 */
package com.evmeto.comment.presenter;

import android.text.TextUtils;

import com.evmeto.comment.CommentManager;
import com.evmeto.comment.bean.ApiLocalPB;
import com.evmeto.comment.bean.ApiPBProto;
import com.evmeto.comment.consts.StringConstant;
import com.evmeto.comment.data.http.ApiHelper;
import com.evmeto.comment.data.http.retrofit.CommonCallback;
import com.evmeto.comment.data.http.retrofit.RetrofitHelper;
import com.evmeto.comment.module.HeaderHelper;
import com.evmeto.comment.presenter.iview.CommentDetailView;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.HashMap;
import java.util.Map;

public class CommentListPresenter extends BasePresenter<CommentDetailView> {

    private long lastClickTime;
    /**
     * Hot-comment page size selector: 0 requests 6 items, 1 requests 20, and any other value sends
     * no `pagesize`.
     */
    private int pageType;

    public CommentListPresenter(int pageType) {
        this.pageType = pageType;
    }


    /**
     * Sends `page`, `post_uid` (holding `relateId`), `relate_type` and `sort` (holding `order`)
     * every time. `skip_floor` and `news_id` are added only when their conditions hold.
     */
    public void fetchCommentList(String newsId, String relateId, int pageNum, int skipFloor, String userId, int order) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("page", String.valueOf(pageNum));
        paramsMap.put("post_uid", relateId);
        // `skip_floor` is sent only above 20. For example, 20 omits it and 21 sends "21".
        if (skipFloor > 20) {
            paramsMap.put("skip_floor", String.valueOf(skipFloor));
        }
        if (!TextUtils.isEmpty(userId)) {
            paramsMap.put("news_id", userId);
        }
        paramsMap.put("relate_type", CommentManager.environment + "");
        paramsMap.put("sort", order + "");
        Map<String, String> headers = new HeaderHelper().buildHeaders(StringConstant.commentListUrl.replace("{feed_id}",newsId));
        RetrofitHelper.createProtoRetrofit().create(ApiHelper.class)
                .getCommentList(newsId, headers, paramsMap).
                enqueue(new CommonCallback<ApiPBProto.CommonRsp>() {
                    @Override
                    public void onSuccess(ByteString byteString) {
                        try {
                            ApiPBProto.CommentListData list = ApiPBProto.CommentListData.parseFrom(byteString);
                            view.showCommentList(new ApiLocalPB.CommentListData(list));
                        } catch (InvalidProtocolBufferException e) {
                            e.printStackTrace();
                            // An unparsable payload reaches the view as a count of -1. A failed
                            // request passes its error code through the same `setCommentCount`
                            // call.
                            view.setCommentCount(-1);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        view.setCommentCount(errorCode);
                    }
                });

    }

    /**
     * Uses the same 800 ms rule as the floor presenter, but `lastClickTime` belongs to this
     * instance, so the two pages track clicks separately.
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


    public void fetchHotComments(int pageNum, String newsId, String relateId, String userid) {
        // A null or empty `newsId` returns before any request is made, and the view gets no
        // callback.
        if(TextUtils.isEmpty(newsId)){
            return;
        }
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("page", String.valueOf(pageNum));
        paramsMap.put("post_uid", relateId);
        paramsMap.put("relate_type", CommentManager.environment + "");
        // 页面类型 0 取 6 条，1 取 20 条
        if (pageType == 0) {
            // For a `pageType` other than 0 or 1, neither branch runs and the request carries no
            // `pagesize`.
            paramsMap.put("pagesize", String.valueOf(6));
        } else if (pageType == 1) {
            paramsMap.put("pagesize", String.valueOf(20));
        }
        if (!TextUtils.isEmpty(userid)) {
            paramsMap.put("news_id", userid);
        }
        Map<String, String> headers = new HeaderHelper().buildHeaders(StringConstant.hotCommentUrl.replace("{feed_id}",newsId));
        RetrofitHelper.createProtoRetrofit().create(ApiHelper.class)
                .getHotComments(newsId, headers, paramsMap).
                enqueue(new CommonCallback<ApiPBProto.CommonRsp>() {
                    @Override
                    public void onSuccess(ByteString byteString) {
                        try {
                            ApiPBProto.HotCommentData hotComment = ApiPBProto.HotCommentData.parseFrom(byteString);
                            view.showHotComments(new ApiLocalPB.HotCommentData(hotComment));
                        } catch (InvalidProtocolBufferException e) {
                            // Parse errors and request failures both end in `onDeleteClick`.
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

    @Override
    public void onDestroy() {

    }

    /**
     * 禁言接口
     *  @param type           3 是一周禁言，其他为永久禁言
     * @param commdientId
     * @param isSentMessage
     */
    public void banUser(int type, ApiLocalPB.Comment commdientId, int position, boolean isSentMessage) {
        // The builder is a `BanReq`, despite its name. `type` 3 means one week, and every other
        // value means forever. The uid comes from the comment, which must be non-null because it
        // is read before any request.
        ApiPBProto.BanReq.Builder paramsMap = ApiPBProto.BanReq.newBuilder();
        if (type == 3) {
            paramsMap.setDurationType(ApiPBProto.BanDurationType.ONE_WEEK);
        } else {
            paramsMap.setDurationType(ApiPBProto.BanDurationType.FOREVER);
        }
        paramsMap.setUid(commdientId.getUid());
        ApiPBProto.BanReq banReq = paramsMap.build();
        Map<String, String> headers = new HeaderHelper().buildHeaders(StringConstant.banUrl);
        RetrofitHelper.createProtoRetrofit().create(ApiHelper.class)
                .banUser(headers, banReq).
                enqueue(new CommonCallback<ApiPBProto.CommonRsp>() {
                    @Override
                    public void onSuccess(ByteString byteString) {
                        // Success hands back the same `Comment` object, position and
                        // `isSentMessage` flag that the caller passed in. Failure only hides the
                        // loading indicator.
                        view.updateComment(commdientId, position, isSentMessage);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        view.hideLoading();
                    }
                });
    }

    /**
     * Despite its name, this method calls `updateCommentState`. `relateId` is the comment id in
     * both the request path and the signed path, and `userId` is sent as `post_uid`. `isLiked` is
     * echoed to `updateLikeState` on success, and any failure shows a fixed network message.
     */
    public void updateReplyState(String relateId, String userId, int position, boolean isLiked){
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("post_uid",userId);
        Map<String, String> headers = new HeaderHelper().buildHeaders(StringConstant.commentItemUrl.replace("{comment_id}",relateId));
        RetrofitHelper.createProtoRetrofit().create(ApiHelper.class)
                .updateCommentState(relateId, headers, paramsMap).
                enqueue(new CommonCallback<ApiPBProto.CommonRsp>() {
                    @Override
                    public void onSuccess(ByteString byteString) {
                        view.updateLikeState(position,isLiked);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        view.showMessage("网络断开连接，请检查网络设置");
                    }
                });
    }
}
