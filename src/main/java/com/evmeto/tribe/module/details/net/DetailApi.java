/*
 * Declares the detail endpoints as a Retrofit interface returning RxJava 1 Observables, with paths
 * relative to the base URL of the service that builds it. The read uses GET with contentId as a
 * query parameter. The four actions POST contentId as a form field, so each needs @FormUrlEncoded,
 * because Retrofit rejects @Field without it.
 */
package com.evmeto.tribe.module.details.net;

import com.evmeto.tribe.module.details.api.DetailInfoBean;
import com.evmeto.tribe.module.details.bean.RecommendResultBean;
import com.evmeto.tribe.module.details.bean.StoreResultBean;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 详情页相关接口
 *
 */
public interface DetailApi {

    @GET ("v1/detail/index")
    Observable<DetailInfoBean> getDetailInfo(@Query ("contentId") String contentId);

    // 推荐
    @FormUrlEncoded
    @POST ("v1/detail/recommend")
    Observable<RecommendResultBean> recommend(@Field ("contentId") String contentId);

    // 取消推荐
    @FormUrlEncoded
    @POST ("v1/detail/cancelRecommend")
    Observable<RecommendResultBean> cancelRecommend(@Field ("contentId") String contentId);

    // 收藏
    @FormUrlEncoded
    @POST ("v1/detail/collect")
    Observable<StoreResultBean> collect(@Field ("contentId") String contentId);

    // 取消收藏
    @FormUrlEncoded
    @POST ("v1/detail/cancelCollect")
    Observable<StoreResultBean> cancelCollect(@Field ("contentId") String contentId);
}
