/*
 * Declares the Retrofit endpoints of the message center: per-bid unread counts, a page of
 * messages, a status update for a set of message ids, and a follow check. Each call returns an
 * RxJava 1 Observable of the bean classes in this module.
 */
package com.dranorex.module.msgcenter.api;

import com.dranorex.module.msgcenter.bean.FollowResponse;
import com.dranorex.module.msgcenter.bean.MsgListResponse;
import com.dranorex.module.msgcenter.bean.MsgNumBean;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface MessageCenterApi {

    /**
     * The body is a bare JSON list of per-bid counts, not wrapped in MsgNumResponse.
     */
    @GET("/v1/msg/number")
    Observable<List<MsgNumBean>> getMsgNumbers(@Query("status") String status);

    @GET("/v1/msg/list")
    Observable<MsgListResponse> getMsgList(@Query("uid") String uid,
                                           @Query("status") String status,
                                           @Query("limit") String limit,
                                           @Query("isForward") String isForward);

    /**
     * msgIds is an array, so Retrofit sends one msgIds form field for each element.
     */
    @FormUrlEncoded
    @POST("/v1/msg/setStatus")
    Observable<String> setMsgStatus(@Field("uid")
                                            String uid,
                                    @Field("status")
                                            String status,
                                    @Field("msgIds")
                                            String[] msgIds);

    @GET("/v1/follow/isFollow")
    Observable<FollowResponse> getFollowStatus(@Query("followUid") String followUid);

}
