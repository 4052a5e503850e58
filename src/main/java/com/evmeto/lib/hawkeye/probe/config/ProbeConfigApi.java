/*
 * Retrofit declarations for the probe config endpoints, resolved against ProbeConfigApiManager's
 * base URL. The task list and the polling info each come with and without an area query. Every
 * call sends Cache-Control: no-cache, so an HTTP cache is bypassed. postActive is form-encoded, so
 * dids and clientSys travel in the request body.
 */
package com.evmeto.lib.hawkeye.probe.config;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ProbeConfigApi {
    //分模块配置拨测任务
    @GET("big/apm/front/config/report/task")
    @Headers("Cache-Control: no-cache")
    Call<ConfigData> getConfigData(@Query("area") int area);

    /**
     * Overload without area, used when no positive location is known.
     */
    @GET("big/apm/front/config/report/task")
    @Headers("Cache-Control: no-cache")
    Call<ConfigData> getConfigData();

    //轮询拨测
    @GET("big/apm/front/config/report/task/info")
    @Headers("Cache-Control: no-cache")
    Call<PollingConfigBean> getPollingConfig(@Query("area") int area);

    @GET("big/apm/front/config/report/task/info")
    @Headers("Cache-Control: no-cache")
    Call<PollingConfigBean> getPollingConfig();

    //推送拨测
    @GET("venus/config/apm")
    @Headers("Cache-Control: no-cache")
    Call<PushPollingConfigBean> getPushPollingConfig(@Query("key") String key);

    //主动拨测
    @FormUrlEncoded
    @POST("big/apm/front/config/report/task/post")
    @Headers("Cache-Control: no-cache")
    Call<ActiveConfigBean> postActive(@Field("dids") String dids, @Field("clientSys") String clientSys);
}
