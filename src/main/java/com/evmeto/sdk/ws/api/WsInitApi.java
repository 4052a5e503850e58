/*
 * Retrofit GET on /v1/ws/init, delivering its response as an RxJava Observable of WsBean.
 */
package com.evmeto.sdk.ws.api;

import com.evmeto.sdk.ws.bean.WsBean;

import retrofit2.http.GET;

import rx.Observable;

public interface WsInitApi {
    @GET("/v1/ws/init")
    Observable<WsBean> getWsInit();
}
