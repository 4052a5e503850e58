/*
 * Declares the Retrofit endpoints used for generic front-end requests: GET and form-encoded POST
 * against a URL given on each call, returning the raw response body as a String observable.
 */
package com.evmeto.module.bridge.net;

import com.evmeto.sdk.net.annotations.Code;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import rx.Observable;

public interface FrontEndApi {

    @Code("no_code")
    @GET
    Observable<String> get(@Url String url, @QueryMap Map<String, String> params);

    @Code("no_code")
    @GET
    Observable<String> get(@Url String url, @QueryMap Map<String, Object> params, @HeaderMap Map<String, Object> headerMap);

    /**
     * Query entries are appended to the URL and field entries form the form-encoded body; the
     * header overload also adds each headerMap entry as a request header.
     */
    @Code("no_code")
    @FormUrlEncoded
    @POST
    Observable<String> post(@Url String url, @QueryMap Map<String, Object> params, @FieldMap Map<String, Object> field);

    @Code("no_code")
    @FormUrlEncoded
    @POST
    Observable<String> post(@Url String url, @QueryMap Map<String, Object> params, @FieldMap Map<String, Object> field, @HeaderMap Map<String, Object> headerMap);
}
