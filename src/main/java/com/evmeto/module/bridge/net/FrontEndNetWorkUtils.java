/*
 * Builds and sends a generic HTTP request through FrontEndApi. doRequest picks the custom-host or
 * default-host service by whether host is given, and picks GET or POST by whether params has
 * entries. Every path rewrites apiUrl through getUrl, which appends an auth_position query
 * parameter derived from the method argument. Each path then subscribes the caller's subscriber to
 * the resulting observable.
 */
package com.evmeto.module.bridge.net;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evmeto.sdk.net.ServiceGenerator;
import com.evmeto.sdk.net.callback.APISubscriber;

import java.util.Map;

import rx.Subscriber;

public class FrontEndNetWorkUtils {

    /**
     * These values are compared against doRequest's method argument, which carries the auth mode
     * rather than an HTTP verb.
     */
    public static final String AUTHTYPE_NO_AUTH = "0";
    public static final String AUTHTYPE_NORMAL = "1";

    public static final String AUTHTYPE_HEADER = "2";

    /**
     * 通用网络请求
     *
     * @param method      请求方法
     * @param host        域名
     * @param apiUrl      api路径
     * @param querys      query
     * @param params      参数,为空时发get请求,否则发post请求
     * @param headerMap   header
     * @param subscriber  回调
     */
    public static void doRequest(String method, String host, String apiUrl, Map<String, Object> querys,
                                 Map<String, Object> params, Map<String, Object> headerMap, final APISubscriber<String> subscriber) {

        // A non-empty host is sent as a "host" query entry, so querys must then be a non-null,
        // writable map.
        if(!TextUtils.isEmpty(host)) {
            querys.put("host", host);
            // POST is used only when params has at least one entry; null or empty params fall back
            // to GET, and the headers are still passed.
            if (params != null && params.size() != 0) {
                doPostRequest(method, apiUrl, querys, params, headerMap, subscriber);
            } else {
                doGetRequest(method, apiUrl, querys, headerMap, subscriber);
            }
        } else {
            // With a null or empty host the default-host service is used and querys is left
            // unchanged.
            if (params != null && params.size() != 0) {
                doPostRequestWithDefaultHost(method, apiUrl, querys, params, headerMap, subscriber);
            } else {
                doGetRequestWithDefaultHost(method, apiUrl, querys, headerMap, subscriber);
            }
        }
    }




    /**
     * post请求
     *
     * @param method
     * @param apiUrl
     * @param querys
     * @param params
     * @param subscriber
     */
    private static void doPostRequest(String method, String apiUrl, Map<String, Object> querys,
                                      Map<String, Object> params, Map<String, Object> headerMap, Subscriber<String> subscriber) {
        ServiceGenerator.createWithCustomHost(FrontEndApi.class).post(getUrl(apiUrl, method), querys, params, headerMap).subscribe(subscriber);
    }

    private static void doPostRequestWithDefaultHost(String method, String apiUrl, Map<String, Object> querys,
                                       Map<String, Object> params, Map<String, Object> headerMap, Subscriber<String> subscriber) {
        ServiceGenerator.createWithDefaultHost(FrontEndApi.class).post(getUrl(apiUrl, method), querys, params, headerMap).subscribe(subscriber);
    }

    /**
     * get请求
     *
     * @param method
     * @param apiUrl
     * @param querys
     * @param subscriber
     */
    private static void doGetRequest(String method, String apiUrl, Map<String, Object> querys,
                                     Map<String, Object> headerMap, APISubscriber<String> subscriber) {
        ServiceGenerator.createWithCustomHost(FrontEndApi.class).get(getUrl(apiUrl, method), querys, headerMap).subscribe(subscriber);
    }

    private static void doGetRequestWithDefaultHost(String method, String apiUrl, Map<String, Object> querys,
                                     Map<String, Object> headerMap, APISubscriber<String> subscriber) {
        ServiceGenerator.createWithDefaultHost(FrontEndApi.class).get(getUrl(apiUrl, method), querys, headerMap).subscribe(subscriber);
    }

    /**
     * 获取url
     *
     * @param apiUrl
     * @param method
     * @return
     */
    @NonNull
    private static String getUrl(String apiUrl, String method) {
        // Any method value other than "0" or "1", including null and "2", keeps the header
        // position. For example, apiUrl "/a/b" with method "1" becomes
        // "/a/b?auth_position=auth_position_url", and Retrofit then appends the querys entries
        // after it.
        String position = "auth_position_header";
        if (TextUtils.equals(method, AUTHTYPE_NO_AUTH)) {
            position = "auth_position_no_auth";
        } else if (TextUtils.equals(method, AUTHTYPE_NORMAL)) {
            position = "auth_position_url";
        }
        return apiUrl + "?auth_position=" + position;
    }
}
