/*
 * Lets a caller set per-request connect, read and write timeouts in milliseconds through three
 * custom headers. Each non-zero value replaces the chain's timeout for this call only, and the
 * headers are stripped before the request goes on. All three are parsed before any is applied, so
 * one non-numeric header is logged and leaves all three at their defaults.
 */
package com.evmeto.sdk.net.interceptor;

import com.evmeto.lib.dylog.log.StepLog;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 设置请求时间单位 ms
 * 动态修改自定义的超时时间
 */
public class TimeoutInterceptor implements Interceptor {

    private final static String TAG = "TimeoutInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {


        Request request = chain.request();
        // Zero, kept when a header is absent, means the chain's existing timeout stays; e.g.
        // custom_read_timeout: 5000 gives a five-second read timeout.
        int connectTime = 0;
        int readTime = 0;
        int writeTime = 0;

        try {
            String connectStr = request.header("custom_connect_timeout");
            if (connectStr != null) {
                connectTime = Integer.valueOf(connectStr);
            }

            String readStr = request.header("custom_read_timeout");
            if (readStr != null) {
                readTime = Integer.valueOf(readStr);
            }

            String writeStr = request.header("custom_write_timeout");
            if (writeStr != null) {
                writeTime = Integer.valueOf(writeStr);
            }

            if (connectTime != 0) {
                chain = chain.withConnectTimeout(connectTime, TimeUnit.MILLISECONDS);
            }

            if (readTime != 0) {
                chain = chain.withReadTimeout(readTime, TimeUnit.MILLISECONDS);
            }

            if (writeTime != 0) {
                chain = chain.withWriteTimeout(writeTime, TimeUnit.MILLISECONDS);
            }

        } catch (NumberFormatException e) {
            StepLog.log(TAG, "设置的超时时间格式不对 == " + e.getMessage());
        }

        // The three headers are removed in every case, including after a parse error, so they are
        // never sent to the server.
        return chain.proceed(request.newBuilder().removeHeader("custom_connect_timeout").removeHeader("custom_read_timeout").removeHeader("custom_write_timeout").build());
    }
}
