/*
 * Retrofit calls for a user's homepage: the profile, the news lists and the follow toggle that
 * FollowManager uses.
 */
package com.dranorex.api.group.net;

import com.dranorex.api.group.bean.UpOwnerBean;
import com.dranorex.api.group.bean.UpOwnerHomeNewsBean;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface UpOwnerApi {
    @GET("/v1/my/homepage/index")
    Observable<UpOwnerBean> getHomepage(@Query("uid") String uid);

    @GET("/v1/my/homepage/listNews")
    Observable<List<UpOwnerHomeNewsBean>> listNews(@Query("uid") String uid, @Query("userEvent") int userEvent);

    /**
     * Uses the same endpoint as listNews with paging added; offset is a long while limit is an
     * int, and isForward is sent as an int.
     */
    @GET("/v1/my/homepage/listNews")
    Observable<List<UpOwnerHomeNewsBean>> listNewsPaged(@Query("uid") String uid, @Query("offset") long offset, @Query("limit") int limit, @Query("userEvent") int userEvent, @Query("isForward") int isForward);

    /**
     * Retrofit sends the boolean isFollow as the text true or false.
     */
    @FormUrlEncoded
    @POST("/v1/my/homepage/follow")
    Observable<String> follow(@Field("uid") String uid, @Field("isFollow") boolean isFollow);

}
