package com.evmeto.comment.data.http;

import com.evmeto.comment.bean.ApiPBProto;
import com.evmeto.comment.consts.StringConstant;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * The comment server's calls; every answer is a protobuf CommonRsp whose data holds the payload.
 */
public interface ApiHelper {

    @GET(StringConstant.commentListUrl)
    Call<ApiPBProto.CommonRsp> getCommentList(@Path("feed_id") String feedId, @HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);

    @GET(StringConstant.hotCommentUrl)
    Call<ApiPBProto.CommonRsp> getHotComments(@Path("feed_id") String feedId, @HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);

    @GET(StringConstant.commentDetailUrl)
    Call<ApiPBProto.CommonRsp> getComment(@Path("comment_id") String commentId, @HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);

    @GET(StringConstant.replyListUrl)
    Call<ApiPBProto.CommonRsp> getReplyList(@Path("comment_id") String commentId, @HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);

    @POST(StringConstant.likeUrl)
    Call<ApiPBProto.CommonRsp> likeComment(@Path("comment_id") String commentId, @HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);

    @DELETE(StringConstant.likeUrl)
    Call<ApiPBProto.CommonRsp> unlikeComment(@Path("comment_id") String commentId, @HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);

    /** Deletes the comment. */
    @DELETE(StringConstant.commentItemUrl)
    Call<ApiPBProto.CommonRsp> updateCommentState(@Path("comment_id") String commentId, @HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);

    /** Deletes the reply. */
    @DELETE(StringConstant.replyDetailUrl)
    Call<ApiPBProto.CommonRsp> updateReplyState(@Path("reply_id") String replyId, @HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);

    @DELETE(StringConstant.replyDetailUrl)
    Call<ApiPBProto.CommonRsp> deleteReply(@Path("reply_id") String replyId, @HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);

    @POST(StringConstant.commentUrl)
    Call<ApiPBProto.CommonRsp> addComment(@HeaderMap Map<String, String> headers, @Body ApiPBProto.AddCommentReq req);

    @POST(StringConstant.replyUrl)
    Call<ApiPBProto.CommonRsp> addReply(@HeaderMap Map<String, String> headers, @Body ApiPBProto.AddReplyReq req);

    @POST(StringConstant.banUrl)
    Call<ApiPBProto.CommonRsp> banUser(@HeaderMap Map<String, String> headers, @Body ApiPBProto.BanReq req);

    @POST(StringConstant.banUrl)
    Call<ApiPBProto.CommonRsp> banAccount(@HeaderMap Map<String, String> headers, @Body ApiPBProto.BanReq req);

    @POST(StringConstant.reportUrl)
    Call<ApiPBProto.CommonRsp> report(@HeaderMap Map<String, String> headers, @Body ApiPBProto.ReportReq req);
}
