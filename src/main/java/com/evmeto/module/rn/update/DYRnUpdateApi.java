/*
 * Retrofit interface: each call issues a GET to a full URL given per call, adds the caller's query
 * map plus client_type and version, sets the net SDK's cache header and emits the response parsed
 * as a list of RnPackageConfig.
 */
package com.evmeto.module.rn.update;

import com.evmeto.sdk.net.cache.CachePolicy;

import java.util.List;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;
import rx.Observable;

/**
 * The bundle update service: the bundles a platform version may run.
 */
public interface DYRnUpdateApi {
    /**
     * The request is only sent once the returned Observable is subscribed; a relative url resolves
     * against the Retrofit base URL.
     */
    @GET
    Observable<List<RnPackageConfig>> getPackageConfigs(@Url String url, @QueryMap Map<String, String> params,
                                                        @Query("client_type") String clientType,
                                                        @Query("version") String version,
                                                        @Header(CachePolicy.HEADER) String cache);

    /**
     * Builds the same request shape as getPackageConfigs, but the client_type query is filled from
     * an app id argument.
     */
    @GET
    Observable<List<RnPackageConfig>> checkUpdates(@Url String url, @QueryMap Map<String, String> params,
                                                   @Query("client_type") String appId,
                                                   @Query("version") String version,
                                                   @Header(CachePolicy.HEADER) String cache);
}
