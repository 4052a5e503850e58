package com.evmeto.sdk.net.interceptor;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.encryption.EncryptionConstants;
import com.evmeto.lib.encryption.EncryptionUtil;
import com.evmeto.lib.http.MakeUrlClient;
import com.evmeto.lib.utils.DYAppUtils;
import com.evmeto.lib.utils.DYDeviceUtils;
import com.evmeto.lib.utils.DYUUIDUtils;
import com.evmeto.sdk.net.DYHostAPI;
import com.evmeto.sdk.net.DYNetTime;
import com.evmeto.sdk.net.NetConstants;
import com.evmeto.sdk.net.Header;
import com.evmeto.sdk.net.NetInitHelper;
import com.evmeto.sdk.net.exceptions.RequestException;
import com.orhanobut.logger.MasterLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

/**
 * 1.处理参数  参数相关信息通过query传递
 * 2.设置网络头信息
 * 3.替换url
 * 4.处理重试次数
 */

public class RequestInterceptor implements Interceptor {
    /**
     * These query parameters carry instructions for this interceptor; when a host parameter is
     * present, rewriteHostUrl either drops most of them from the outgoing URL or replaces the
     * whole query.
     */
    private static final String PARAMETERS = "replaceParameter";//替换的参数
    private static final String RETRY_TIMES = "retryTimes";//重试次数
    private static final String HOST_TAG = "host";//host
    private static final String NAME_TIME_TAG = "name_time";//nameTime
    private static final String NO_CLIENT_SYS = "noClientSys";//没有公共参数
    private static final String OPEN_GET_PARAMS_ORDER = "get_params_order";//get排序开关
    private String label;
    private Context context;

    public RequestInterceptor(String label,Context context) {
        this.context = context;
        this.label = label;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        //处理加密url
        Request requestSrc = addEncryptUrlHeader(chain);

        // retryTimes is the total number of attempts including the first; a missing or non-numeric
        // value gives 1.
        int retryTimes = parseRetryTimes(requestSrc);

        //解析name_time字段时间戳
        long nameTime = parseNameTime(requestSrc);

        //最新域名处理
        HttpUrl httpUrl = rewriteHostUrl(requestSrc);
        // Debug builds fail fast when no host parameter replaced the placeholder, since the URL
        // would still point at the literal host tmd.
        if (DYEnvConfig.DEBUG) {
            if(httpUrl.host().equals("tmd")) {
                throw new RequestException("This url is not incorrect.Please check it");
            }
        }

        // Applied after the host rewrite and before signing, so signing reads the request that
        // carries the final URL.
        httpUrl = applyMockHost(httpUrl);

        Request rewriteHostRequest = requestSrc.newBuilder().url(httpUrl).build();

        //构建通用网络头信息
        List<Header> headers = buildCommonHeaders();

        //添加时间戳
        String time = String.valueOf(nameTime == -1 ? DYNetTime.getServerTimeSeconds() : nameTime);
        // The get_params_order flag is read from requestSrc because the rewritten URL may no
        // longer carry it; query, body and encrypt_url come from the rewritten request. A null
        // result means no signature, and applyHeaders then skips the empty auth header.
        String auth = buildSignature(requestSrc, rewriteHostRequest, time);
        // A name_time query value overrides the server clock, e.g. name_time=12345 signs and sends
        // time 12345.
        headers.add(new Header("time", time));
        headers.add(new Header("auth", auth));

        //组装请求头
        rewriteHostRequest = applyHeaders(headers, rewriteHostRequest);

        Response response = chain.proceed(rewriteHostRequest);
        
        // 请求失败时按retryTimes重试
        int tryCount = 1; //已经请求过一次了 所以一次出错的情况也算了
        // Only responses outside 200-299 are retried; an IOException from proceed ends the call at
        // once. With retryTimes=3 and three 500 responses, proceed runs three times and the last
        // response is returned.
        while (!response.isSuccessful() && tryCount < retryTimes) {
            // Each discarded response is closed before the next attempt so its body and connection
            // are released.
            response.close();
            response = chain.proceed(rewriteHostRequest);
            tryCount++;
        }
        
        return response;
    }

    /**
     * With the mock-host setting on (the NetConstants.spMockHttpKey preferences), every request
     * goes to the mock server's scheme, host and port instead; path and query stay.
     */
    public static HttpUrl applyMockHost(HttpUrl httpUrl) {
        SharedPreferences sp = DYEnvConfig.application.getSharedPreferences(NetConstants.spMockHttpKey, Context.MODE_PRIVATE);
        // Preferences are read on every call, so toggling the setting affects the next request; a
        // disabled setting or a stored string HttpUrl.parse cannot read leaves the URL as it is.
        HttpUrl mock = sp.getBoolean(NetConstants.mockHttpEnableKey, false)
                ? HttpUrl.parse(sp.getString(NetConstants.mockHttpUrlKey, "")) : null;
        if (mock == null) {
            return httpUrl;
        }
        return httpUrl.newBuilder().scheme(mock.scheme()).host(mock.host()).port(mock.port()).build();
    }

    /**
     * 获取加密后auth
     *
     * @param requestSrc
     * @param request
     * @param time
     * @return
     */
    private String buildAuthSignature(Request requestSrc, Request request, String time) {
        String result = null;
        String encryptUrl = request.header("encrypt_url");
        if (!TextUtils.isEmpty(encryptUrl)) {
            boolean openGetParamsOrder = "true".equals(requestSrc.url().queryParameter(OPEN_GET_PARAMS_ORDER));
            Map<String, String> params;
            if (openGetParamsOrder) {
                params = new TreeMap<String, String>(new Comparator<String>() {
                    public int compare(String obj1, String obj2) {
                        return obj1.compareTo(obj2);
                    }
                });
            } else {
                params = new HashMap<String, String>();
            }
            Map<String, String> mapPost = new HashMap<String, String>();

            HttpUrl urlCopy = requestSrc.url().newBuilder()
                    .removeAllQueryParameters(HOST_TAG)
                    .removeAllQueryParameters(RETRY_TIMES)
                    .removeAllQueryParameters(NAME_TIME_TAG)
                    .removeAllQueryParameters("auth_position")
                    .removeAllQueryParameters(PARAMETERS)
                    .removeAllQueryParameters(OPEN_GET_PARAMS_ORDER)
                    .build();
            requestSrc = requestSrc.newBuilder().url(urlCopy).build();

            collectQueryParams(requestSrc, params);

            requestSrc = requestSrc.newBuilder().url(urlCopy).build();
            collectBodyParams(requestSrc, mapPost);

            result = EncryptionUtil.getAuth(context, encryptUrl, params, mapPost, time);
        }
        return result;
    }

    /**
     * 根据签名构建参数
     *
     * @param requestSrc 不带最终域名的请求   (和请求无关)
     * @param request    带域名的请求       (和请求无关)
     * @param time       时间戳
     */
    private String buildSignature(Request requestSrc, Request request, String time) {
        String result = null;
        //没有encrypt_url则不需要加密请求
        String encryptUrl = request.header("encrypt_url");
        if (!TextUtils.isEmpty(encryptUrl)) {
            boolean openGetParamsOrder = "true".equals(requestSrc.url().queryParameter(OPEN_GET_PARAMS_ORDER));
            Map<String, String> params;
            // With get_params_order=true the GET parameters sit in a TreeMap in natural String
            // order, so signParams flattens them alphabetically (b, c, a becomes a, b, c);
            // otherwise HashMap order is unspecified.
            if (openGetParamsOrder) {
                params = new TreeMap<String, String>(new Comparator<String>() {
                    public int compare(String obj1, String obj2) {
                        return obj1.compareTo(obj2);
                    }
                });
            } else {
                params = new HashMap<String, String>();
            }
            Map<String, String> mapPost = new HashMap<String, String>();


            // Both maps come from the host-rewritten request, so parameters removed by
            // rewriteHostUrl are not signed, while the query built from replaceParameter is.
            collectQueryParams(request, params);

            collectBodyParams(request, mapPost);

            result = signParams(context, encryptUrl, params, mapPost, time);
        }

        return result;
    }

    /**
     * Flattens each map into parallel key and value arrays in the map's iteration order and hands
     * them to MakeUrlClient.makeAuth. The POST arrays stay null when there are no body parameters.
     * The method is static synchronized, so concurrent requests sign one at a time.
     */
    public static synchronized String signParams(Context context, String encryptUrl, Map<String, String> paramsGet, Map<String, String> paramsPost, String time) {
        if (paramsGet == null) {
            paramsGet = new HashMap<String, String>();
        }

        // These puts change the caller's map, and a query parameter named aid or time is
        // overwritten by these values.
        paramsGet.put("aid", EncryptionConstants.AID);
        paramsGet.put("time", time);

        String[] getKey = new String[paramsGet.size()];
        String[] getValue = new String[paramsGet.size()];
        String[] postKey = null;
        String[] postValue = null;

        int i = 0;
        for (String Key : paramsGet.keySet()) {
            getKey[i] = Key;
            getValue[i] = paramsGet.get(getKey[i]);
            i++;
        }

        if (paramsPost != null && paramsPost.size() > 0) {
            postKey = new String[paramsPost.size()];
            postValue = new String[paramsPost.size()];
            i = 0;
            for (String Key : paramsPost.keySet()) {
                postKey[i] = Key;
                postValue[i] = paramsPost.get(postKey[i]);
                i++;
            }
        }

        String result = MakeUrlClient.getInstance().makeAuth(context, encryptUrl, getKey, getValue, postKey, postValue, 1, 1);
        return result;
    }

    /**
     * Form bodies contribute every field. Multipart bodies contribute only parts whose content
     * type is absent or contains form and whose Content-Disposition names a field. Any other body,
     * such as a JSON body, adds nothing, and a repeated name keeps the last value read.
     */
    private void collectBodyParams(Request request, Map<String, String> paramsPost) {
        RequestBody requestBody = request.body();
        if (requestBody != null) {
            if (requestBody instanceof FormBody) {
                FormBody formBody = (FormBody) requestBody;
                int size = formBody.size();
                for (int i = 0; i < size; i++) {
                    paramsPost.put(formBody.name(i), formBody.value(i));
                }

            } else if (requestBody instanceof MultipartBody) {
                MultipartBody multipartBody = (MultipartBody) requestBody;
                List<MultipartBody.Part> parts = multipartBody.parts();
                if (parts != null && parts.size() > 0) {
                    for (MultipartBody.Part part : parts) {
                        //只从from表单里提取参数
                        if (isFormContentType(part.body().contentType())) {
                            Headers headers = part.headers();
                            String headerStr = headers == null ? null : headers.get("Content-Disposition");
                            if (headerStr != null && headerStr.contains("form-data; name=")) {
                                String key = extractFormFieldValue(headerStr);
                                // A part whose body cannot be written gives null and is left out
                                // of the map.
                                String value = readPartBody(part);
                                if (key != null && value != null) {
                                    paramsPost.put(key, value);
                                }
                            }

                        }
                    }
                }

            }
        }
    }

    private String readPartBody(MultipartBody.Part part) {
        String str = null;
        try {
            Buffer buffer = new Buffer();
            // The whole part body is copied into an in-memory buffer before decoding.
            part.body().writeTo(buffer);
            //只支持utf-8解码
            str = buffer.readUtf8();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * 从from表单内容里提取字段名
     * 例如将Content-Disposition': 'form-data; name="file"; filename="Gxcy45jeoO4.mp4"
     * 转化成file
     *
     * @param headerStr
     * @return
     */
    private String extractFormFieldValue(String headerStr) {
        // Takes the text after the first '=' up to the next ';' and trims one character from each
        // end, e.g. form-data; name="file"; filename="a.mp4" gives file. A piece of two characters
        // or fewer gives null.
        String result = null;
        String[] arrays = headerStr.split("=");
        String name = arrays.length > 1 ? arrays[1].split(";")[0] : null;
        if (name != null && name.length() > 0) {
            int length2 = name.length() - 1;
            if (length2 > 1) {
                result = name.substring(1, length2);
            }

        }
        return result;
    }

    /**
     * For each distinct name only the first value is kept, e.g. ?a=1&a=2 gives a=1, and a name
     * with no value, as in ?flag, is skipped because queryParameter returns null for it.
     */
    private void collectQueryParams(Request request, Map<String, String> params) {
        HttpUrl httpUrl = request.url();
        if (httpUrl != null) {
            Set<String> names = httpUrl.queryParameterNames();
            for (String name : names) {
                String queryValue = httpUrl.queryParameter(name);
                if (queryValue != null) {
                    params.put(name, queryValue);
                }
            }
        }
    }

    private boolean isFormContentType(MediaType mediaType) {
        boolean isFormType = false;
        // A missing media type counts as a form field; subtypes such as form-data or
        // x-www-form-urlencoded match, text/plain does not.
        if (mediaType == null || (mediaType.subtype() != null && mediaType.subtype().contains("form"))) {
            isFormType = true;
        }
        return isFormType;
    }

    private long parseNameTime(Request request) {
        // -1 marks an absent or non-numeric name_time; intercept then falls back to DYNetTime
        // server seconds.
        long result = -1;
        String name_timeStr = request.url().queryParameter(NAME_TIME_TAG);
        if (!TextUtils.isEmpty(name_timeStr)) {
            try {
                result = Long.parseLong(name_timeStr);
            } catch (Exception e) {

            }
        }
        return result;
    }

    /**
     * 添加加密网址
     *
     * @param chain
     * @return
     */
    private Request addEncryptUrlHeader(Chain chain) {
        Request requestSrc = chain.request();
        HttpUrl httpUrl = requestSrc.url();
        String originalUrl = httpUrl.toString();


        String encryUrl = requestSrc.header("encrypt_url");
        if (TextUtils.isEmpty(encryUrl)) {

            int tmdlength;
            //单独配置了某个地址。不用加tmd
            String host = httpUrl.queryParameter(HOST_TAG);
            if (!TextUtils.isEmpty(host)) {
                tmdlength = "https://tmd".length() + 1;
            } else {
                String webUrl = DYHostAPI.activeApiHost;
                tmdlength = webUrl.length() + 1;
            }


            int endIndex = originalUrl.length();
            if (originalUrl.contains("?")) {
                endIndex = originalUrl.indexOf("?") + 1;
            }


            String urlPath = originalUrl.substring(tmdlength, endIndex);

            // Without a query the rest of the URL is taken whole and a ? is appended, so the path
            // always ends with ?.
            if (!urlPath.endsWith("?")) {

                urlPath += "?";
            }

            String authSiteUrl = urlPath;
            requestSrc = requestSrc.newBuilder().addHeader("encrypt_url", authSiteUrl).build();
        }
        return requestSrc;
    }

    private int parseRetryTimes(Request request) {
        // Zero or a negative value still gives one attempt, because intercept always calls proceed
        // once before the retry loop.
        int result = 1;
        String retryTimesStr = request.url().queryParameter(RETRY_TIMES);
        if (!TextUtils.isEmpty(retryTimesStr)) {
            try {
                result = Integer.parseInt(retryTimesStr);
            } catch (Exception e) {

            }
        }
        return result;
    }

    /**
     * 重写请求的域名
     *
     * @param request
     * @return
     */
    private HttpUrl rewriteHostUrl(Request request) {

        HttpUrl httpUrl = request.url();
        String originalUrl = httpUrl.toString();
        String host = httpUrl.queryParameter(HOST_TAG);

        Set<String> paramsName = null;
        HttpUrl httpUrlFinal = httpUrl;
        // Without a host parameter the URL is returned untouched, so the placeholder host remains.
        if (host == null) {//host为空者不做处理
            MasterLog.c("this url", originalUrl, "do not config host");
        } else {

            String noClientSysStr = httpUrl.queryParameter(NO_CLIENT_SYS);
            String act1Url = originalUrl.replaceAll("https://tmd", host);


            String parameters = httpUrl.queryParameter(PARAMETERS);
            // replaceParameter replaces the whole query: every parameter of the rewritten URL is
            // removed and its decoded value is appended after ?, e.g.
            // replaceParameter=a%3D1%26b%3D2 leaves the query a=1&b=2.
            if (null != parameters) {
                HttpUrl httpUrl1 = HttpUrl.parse(act1Url);
                paramsName = httpUrl1.queryParameterNames();
                HttpUrl.Builder builder = HttpUrl.parse(act1Url).newBuilder();

                for (String name : paramsName) {
                    builder.removeAllQueryParameters(name);
                }

                String tempUrl = builder.build().toString() + "?" + parameters;
                if (noClientSysStr != null && noClientSysStr.equals("true")) {

                    httpUrlFinal = HttpUrl.parse(tempUrl).newBuilder()
                            .build();
                } else {
                    httpUrlFinal = HttpUrl.parse(tempUrl).newBuilder()
                            .build();
                }
            } else {

                // With noClientSys=true that flag is removed as well; any other value stays in the
                // URL sent.
                if (noClientSysStr != null && noClientSysStr.equals("true")) {
                    httpUrlFinal = HttpUrl.parse(act1Url).newBuilder()
                            .removeAllQueryParameters(HOST_TAG)
                            .removeAllQueryParameters(RETRY_TIMES)
                            .removeAllQueryParameters(NAME_TIME_TAG)
                            .removeAllQueryParameters("auth_position")
                            .removeAllQueryParameters(NO_CLIENT_SYS)
                            .removeAllQueryParameters(OPEN_GET_PARAMS_ORDER)
                            .build();
                } else {
                    httpUrlFinal = HttpUrl.parse(act1Url).newBuilder()
                            .removeAllQueryParameters(HOST_TAG)
                            .removeAllQueryParameters(RETRY_TIMES)
                            .removeAllQueryParameters(NAME_TIME_TAG)
                            .removeAllQueryParameters("auth_position")
                            .removeAllQueryParameters(OPEN_GET_PARAMS_ORDER)
                            .build();

                }
            }


        }

        return httpUrlFinal;
    }

    /**
     * 应用网络头信息
     *
     * @param headers      要追加的头信息
     * @param rewriteHostRequest
     * @return
     */
    private Request applyHeaders(List<Header> headers, Request rewriteHostRequest) {
        // Common headers are added under lower-cased names, skipping null or empty ones such as a
        // missing auth or channel; existing request headers are then re-added lower-cased.
        Request.Builder builder = rewriteHostRequest.newBuilder();
        //添加公共网络头信息
        for (Header header : headers) {
            //过滤空的头信息
            if (header == null || TextUtils.isEmpty(header.name) || TextUtils.isEmpty(header.value))
                continue;
            builder.addHeader(header.name.toLowerCase(), header.value);
        }
        //转小写处理
        for (String name : rewriteHostRequest.headers().names()) {
            // removeHeader matches names regardless of case, so it also drops a common header of
            // the same name added above. A header already on the request therefore wins; for
            // example, a request's own Authorization replaces the token header.
            builder.removeHeader(name);
        }
        for (String name : rewriteHostRequest.headers().names()) {
            builder.addHeader(name.toLowerCase(), rewriteHostRequest.header(name));
        }
        // encrypt_url is removed last: signing needed it, but it is not sent.
        builder.removeHeader("encrypt_url");
        return builder.build();
    }

    /**
     * 构建通用头信息
     *
     * @return
     */
    private List<Header> buildCommonHeaders() {
        List<Header> headers = new ArrayList<>();
        headers.add(new Header("clientSys", "android"));
        headers.add(new Header("aid", EncryptionConstants.AID));
        headers.add(new Header("deviceName", DYDeviceUtils.getDeviceName()));
        headers.add(new Header("osVersion", String.valueOf(DYDeviceUtils.getOsVersion())));
        // Dots are dropped from the version name, e.g. 2.10.3 becomes 2103.
        headers.add(new Header("appVersion", DYAppUtils.getVersionName().replace(".", "")));
        headers.add(new Header("deviceId", DYUUIDUtils.getUUID()));

        //添加用户认证信息
        if (!TextUtils.isEmpty(NetInitHelper.netConfig.getToken())) {
            headers.add(new Header("authorization", NetInitHelper.netConfig.getToken()));
        }

        headers.add(new Header("channel", NetInitHelper.channel));
        return headers;
    }
}
