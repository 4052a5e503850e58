/*
 * Retrofit calls for the thumbs-up message list, either unpaged or paged.
 */
package com.dranorex.api.group.net;

import com.dranorex.api.group.bean.LikeAndRecommendBean;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface LikeAndRecommendApi {
    /**
     * The path has no leading slash, so Retrofit resolves it against the base URL's path.
     */
    @GET("v1/msgcenter/getThumbsUp")
    Observable<List<LikeAndRecommendBean>> getThumbsUp();

    @GET("v1/msgcenter/getThumbsUp")
    Observable<List<LikeAndRecommendBean>> getThumbsUpPaged(@Query("offset") String offset, @Query("limit") String limit);
}
