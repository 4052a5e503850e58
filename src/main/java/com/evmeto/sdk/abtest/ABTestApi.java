package com.evmeto.sdk.abtest;

import com.alibaba.fastjson.JSONObject;

import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

/**
 * The A/B test service: the group ("A", "B", "C") of each named test for a user.
 */
interface ABTestApi {

    /**
     * @param names comma-separated test names
     * @return test name to group, for the tests the server runs
     */
    @GET("/v1/abtest/groups")
    Observable<JSONObject> getGroups(@Query("host") String host, @Query("names") String names,
                                     @Query("username") String username);
}
