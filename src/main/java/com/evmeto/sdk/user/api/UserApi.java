/*
 * Declares the Retrofit endpoints for passport and user-center calls: sending, starting and
 * verifying captchas, logins, token refresh, logout, union account binding and user info. Every
 * method returns an RxJava Observable that does nothing until it is subscribed, and every method
 * sends the api host as the "host" query parameter. Form-encoded methods put their @Field and
 * @FieldMap values in the request body. sendCaptchaToUrl and verifyCaptchaToUrl take their path
 * from an @Url argument, which lets BindPhoneManager choose the endpoint for each action.
 */
package com.evmeto.sdk.user.api;

import com.evmeto.sdk.net.annotations.Code;
import com.evmeto.sdk.user.bean.CaptchaStartBean;
import com.evmeto.sdk.user.bean.LoginBean;
import com.evmeto.sdk.user.bean.Member;
import com.evmeto.sdk.user.bean.UserInfo;

import java.util.List;
import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

public interface UserApi {

    /**
     * 发送手机验证码
     */
    @FormUrlEncoded
    @POST("/v1/passport/captchaSend")
    @Code("no_code")
    Observable<String> sendCaptcha(@Query("host") String host, @FieldMap Map<String, String> params);

    /**
     * 获取验证码信息
     */
    @FormUrlEncoded
    @POST("/v1/passport/captchaStart")
    Observable<CaptchaStartBean> startCaptcha(@Query("host") String host, @FieldMap Map<String, String> params);

    /**
     * 注销用户
     */
    @FormUrlEncoded
    @POST("/v1/passport/logout")
    Observable<String> logout(@Query("host") String host, @FieldMap Map<String, String> params);

    /**
     * 刷新token
     */
    @FormUrlEncoded
    @POST("/v1/passport/refreshToken")
    Observable<LoginBean> refreshToken(@Query("host") String host, @FieldMap Map<String, String> params);

    /**
     * 验证手机验证码
     */
    @FormUrlEncoded
    @POST
    Observable<String> verifyCaptchaToUrl(@Url String url, @Query("host") String host,  @Field("areaCode") String areaCode,
                                     @Field("phone") String phone, @Field("phoneCaptcha") String phoneCaptcha,
                                     @Field("codeToken") String codeToken);

    /**
     * Returns the user's union accounts as Member entries, and Member.isBinded tells which types
     * are linked. bindUnion and unbindUnion return the same list type.
     */
    @GET("/v1/usercenter/union/bindInfo")
    Observable<List<Member>> getUnionBindInfo(@Query("host") String host);


    /**
     * Every form field comes from the caller's map, so the caller decides which keys the login
     * needs, not this signature.
     */
    @FormUrlEncoded
    @POST("/v1/passport/login")
    Observable<LoginBean> loginWithParams(@Query("host") String host, @FieldMap Map<String, String> params);

    /**
     * 发送手机验证码
     */
    @FormUrlEncoded
    @POST
    @Code("no_code")
    Observable<String> sendCaptchaToUrl(@Url String url, @Query("host") String host, @Field("areaCode") String areaCode,
                                     @Field("phone") String phone, @Field("verType") String verType,
                                     @Field("codeToken") String codeToken, @FieldMap Map<String, String> params);

    /**
     * 断登登录
     */
    @FormUrlEncoded
    @POST("/v1/passport/unionLogin")
    Observable<LoginBean> unionLogin(@Query("host") String host, @Field("accessToken") String accessToken,
                                     @Field("refreshToken") String refreshToken,
                                     @Field("unionId") String unionId, @Field("openid") String openid,
                                     @Field("unionType") String unionType, @Field("appid") String appid,
                                     @Field("bizType") String bizType
    );


    /**
     * 断登创建绑定关系
     */
    @FormUrlEncoded
    @POST("/v1/usercenter/union/bind")
    Observable<List<Member>> bindUnion(@Query("host") String host, @Field("accessToken") String accessToken,
                               @Field("refreshToken") String refreshToken,
                               @Field("unionId") String unionId, @Field("openid") String openid,
                               @Field("unionType") String unionType, @Field("appid") String appid
    );

    /**
     * 解绑断登关系
     */
    @FormUrlEncoded
    @POST("/v1/usercenter/union/unBind")
    Observable<List<Member>> unbindUnion(@Query("host") String host, @Field("unionType") String unionType);


    /**
     * 获取用户信息
     */
    @GET("/v1/usercenter/info?")
    Observable<UserInfo> getUserInfo(@Query("host") String host);

    /**
     * 登陆获取accessToken，refreshToken
     */
    @FormUrlEncoded
    @POST("/app/login?")
    Observable<LoginBean> login(@Query("host") String host, @Field("areaCode") String areaCode, @Field("phone") String phone, @Field("bizType") String bizType);

    @FormUrlEncoded
    @POST("/v1/passport/captchaLogin")
    Observable<LoginBean> captchaLogin(@Query("host") String host, @Field("areaCode") String areaCode,
                                       @Field("phone") String phone, @Field("bizType") String bizType,
                                       @Field("phoneCaptcha") String phoneCaptcha,
                                       @Field("codeToken") String codeToken );

}
