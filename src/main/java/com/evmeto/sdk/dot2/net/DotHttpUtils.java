/*
 * Builds OkHttp requests and runs them asynchronously on the client held in
 * DYPointManager.sIHttpClient. Each outcome becomes exactly one HttpCallback call: onSuccess with
 * the body for 2xx answers, onFailure with the HTTP status and message for other answers, or -1
 * and the exception text when no response arrived. The caller never blocks, and callbacks run on
 * OkHttp's threads.
 */
package com.evmeto.sdk.dot2.net;

import com.evmeto.sdk.dot2.DYPointManager;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asynchronous GET and form POST over DYPointManager's client.
 */
public class DotHttpUtils {

    private DotHttpUtils() {
    }

    /**
     * A client of its own that shares the host client's connections, dispatcher and interceptors.
     */
    public static OkHttpClient buildClient(OkHttpClient hostClient) {
        // newBuilder starts from the host client's settings, so the returned client is separate
        // but configured the same.
        return hostClient.newBuilder().build();
    }

    public static void get(String url, HttpCallback callback) {
        enqueue(new Request.Builder().url(url).get().build(), callback);
    }

    /**
     * Sends params as an application/x-www-form-urlencoded body, with the given headers.
     */
    public static void post(String url, Map<String, String> params, Map<String, String> headers, HttpCallback callback) {
        FormBody.Builder body = new FormBody.Builder();
        // params and headers must both be non-null, since each is iterated directly. An empty
        // params map gives an empty form body.
        for (Map.Entry<String, String> param : params.entrySet()) {
            body.add(param.getKey(), param.getValue());
        }
        Request.Builder request = new Request.Builder().url(url).post(body.build());
        for (Map.Entry<String, String> header : headers.entrySet()) {
            request.addHeader(header.getKey(), header.getValue());
        }
        enqueue(request.build(), callback);
    }

    private static void enqueue(Request request, final HttpCallback callback) {
        DYPointManager.getInstance().sIHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(-1, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body is read before the status check, so a non-2xx answer's body is
                    // consumed but only its code and message reach the callback.
                    String body = response.body() == null ? "" : response.body().string();
                    if (response.isSuccessful()) {
                        callback.onSuccess(body);
                    } else {
                        callback.onFailure(response.code(), response.message());
                    }
                } finally {
                    // Closing in finally releases the connection even when reading the body or the
                    // callback throws.
                    response.close();
                }
            }
        });
    }
}
