/*
 * Retrofit interface with one call: a form-encoded POST to /v1/ugc/createContent. Each map entry
 * becomes a form field, and the parsed result is returned as an RxJava Observable.
 */
package com.evmeto.tribe.module.publish.net;

import com.evmeto.tribe.module.publish.model.PublishContentResultBean;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface PublishApi {

    /**
     * 创建动态接口
     */
    @FormUrlEncoded
    @POST("/v1/ugc/createContent")
    Observable<PublishContentResultBean> createContent(@FieldMap Map<String, Object> params);

}
