/*
 * Declares the Retrofit endpoints the H5 module uses for captchas, task and sign checks, lottery
 * chances, the noble send switch and the domain whitelist. The captcha calls return
 * Call<ResponseBody>, which MH5APIHelper runs with enqueue and a BitmapCallback. The other calls
 * return RxJava Observables that callers subscribe to. Every method except getDomainWhiteList
 * takes the target host as a "host" query parameter. Every @FormUrlEncoded method declares at
 * least one @Field, which Retrofit requires for a form body.
 */
package com.evmeto.module.h5.net;

import com.evmeto.api.h5.model.DomainWhiteList;
import com.evmeto.sdk.net.annotations.Code;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

import tv.douyu.model.bean.NobleSendSwitchBean;
import tv.douyu.model.bean.SignResponseBean;

public interface H5API {

    /**
     * The token is sent twice, as the "token" query parameter and as the "token" form field; hd
     * carries an extra flag, which MH5APIHelper.requestCaptcha fixes to "0".
     */
    @POST("captcha?auth_position=auth_position_url")
    @FormUrlEncoded
    public Call<ResponseBody> getCaptcha(@Query("host")String host, @Query("token")String token,
                                         @Query("key")String key,@Query("hd")String hd, @Field("token")String sodu);


    /**
     * The device token goes in the User-Device header rather than the query string, and the last
     * argument becomes the "token" form field.
     */
    @POST("nc_taskreward?auth_position=auth_position_url")
    @FormUrlEncoded
    public Observable<String> postTaskReward(@Query("host") String host, @Header("User-Device") String device,
                                             @Query("key") String key, @Query("code") String code, @Query("roomid") String roomid,
                                             @Query("tid") String tid, @Query("token") String uuid, @Field("token") String czd);

    /**
     * Takes the same header and double-token layout as postTaskReward but has no roomid or tid.
     */
    @POST("check_operation?auth_position=auth_position_url")
    @FormUrlEncoded
    Observable<String> postCheckOperation(@Query("host") String h, @Header("User-Device") String device,
                                          @Query("token") String token, @Query("key") String key,
                                          @Query("code") String code, @Field("token") String token2);

    /**
     * Same captcha endpoint as getCaptcha but without the hd query parameter.
     */
    @POST("captcha?auth_position=auth_position_url")
    @FormUrlEncoded
    public Call<ResponseBody> getCaptchaWithToken(@Query("host") String host, @Query("token") String token,
                                                  @Query("key") String key, @Field("token") String token2);

    /**
     * Declared to emit SignResponseBean, so the configured converter must parse the body into that
     * type instead of a raw string.
     */
    @POST("query_checkstate")
    @FormUrlEncoded
    Observable<SignResponseBean> getSignState(@Query("host") String host, @Header("User-Device") String device,
                                              @Query("key") String key, @Field("token") String token);

    /**
     * The leading slash makes Retrofit resolve this path from the root of the base URL's host,
     * dropping any path segment the base URL has; game_id and ch_type travel in the form body.
     */
    @POST("/mgamenc/lottery/addChance")
    @FormUrlEncoded
    public Observable<String> postAddChance(@Query("host")String host,@Query("token")String token,
                                            @Field("game_id")String game_id,@Field("ch_type")String ch_type);

    @Code("no_code")
    @GET("resource/noble/msnsw.json")
    public Observable<NobleSendSwitchBean> getNobleSendSwitch(@Query("host") String host);

    /**
     * The hosts whose pages may read the user's token and info through the JS bridges.
     */
    @GET("h5/domainWhiteList")
    Observable<DomainWhiteList> getDomainWhiteList();
}
