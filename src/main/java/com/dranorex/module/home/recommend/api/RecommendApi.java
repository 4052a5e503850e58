/*
 * Declares the Retrofit endpoints for the recommend home tab, each returning an RxJava Observable
 * that runs its request when subscribed. getRecommend fetches the combined RecommendBean, whose
 * groupList, chatRecRes and contentList have the same types as the separate getMyGroups,
 * getChatRecommend and getNewsRecommend responses.
 */
package com.dranorex.module.home.recommend.api;

import com.dranorex.api.group.bean.GroupFeedBean;
import com.dranorex.module.home.recommend.bean.ChatRoomItemBean;
import com.dranorex.module.home.recommend.bean.GroupListBean;
import com.dranorex.module.home.recommend.bean.RecommendBean;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface RecommendApi {

    @GET("/v1/home/recIndex")
    Observable<RecommendBean> getRecommend();

    @FormUrlEncoded
    @POST("/v1/group/join")
    Observable<String> joinGroup(@Field("gid") String gid);

    @GET("/v1/home/newsRec")
    Observable<List<GroupFeedBean>> getNewsRecommend(@Query("limit") String limit, @Query("offset") String offset, @Query("isForward") int isForward);

    @GET("/v1/home/myGroup")
    Observable<GroupListBean> getMyGroups();

    @GET("/v1/home/chatRec")
    Observable<ChatRoomItemBean> getChatRecommend();
}
