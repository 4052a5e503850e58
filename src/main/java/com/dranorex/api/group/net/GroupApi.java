/*
 * Retrofit declarations for group endpoints, each returning an RxJava Observable. The paged GET
 * lists take limit and offset as query parameters, while join and quit send the group id gid as a
 * form-encoded POST field.
 */
package com.dranorex.api.group.net;

import com.dranorex.api.group.bean.GroupInfoListBean;
import com.dranorex.api.group.bean.JoinedStatusBean;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface GroupApi {
    @GET("/v1/group/getMyGroupList")
    Observable<GroupInfoListBean> getMyGroupList(@Query("limit") int limit, @Query("offset") int offset);

    @FormUrlEncoded
    @POST("/v1/group/join")
    Observable<String> joinGroup(@Field("gid") String gid);

    /**
     * Takes the same paging parameters as getMyGroupList and decodes into the same
     * GroupInfoListBean.
     */
    @GET("/v1/group/getMyGroupListOrRecommend")
    Observable<GroupInfoListBean> getMyGroupListOrRecommend(@Query("limit") int limit, @Query("offset") int offset);

    @FormUrlEncoded
    @POST("/v1/group/quit")
    Observable<String>  quitGroup(@Field("gid") String gid);

    @GET("/v1/group/getJoinedStatus")
    Observable<JoinedStatusBean> getJoinedStatus(@Query("gid") String gid);
}
