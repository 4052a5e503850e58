/*
 * Creates Retrofit clients for a base URL, all starting from one lazily built, process-wide
 * OkHttpClient with 15-second connect, read and write timeouts. createRetrofit adds Gson
 * conversion and RxJava call adapters, and createBaseRetrofit leaves bodies raw.
 * createProgressRetrofit derives a client whose network interceptor wraps each response body in
 * ProgressResponseBody, which counts bytes as they are read and posts each running total to the
 * callback through a main-thread Handler. setOkHttpClient only affects Retrofit instances built
 * after it, because each builder takes the client current at build time.
 */
package com.evmeto.ybnet;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

/**
 * Builds the Retrofit instances of the image viewer and the comments on one shared OkHttpClient.
 */
public class BaseRetrofit {

    public static final long PROTO_TIMEOUT_SECONDS = 15;
    public static final long GSON_TIMEOUT_SECONDS = 15;

    /**
     * Progress is posted here because read() runs on whatever thread consumes the body, while the
     * callback is meant for the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static OkHttpClient okHttpClient;

    /**
     * synchronized keeps two first callers from building two clients and orders this lazy build
     * with setOkHttpClient on the same lock.
     */
    public static synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(GSON_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .readTimeout(GSON_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .writeTimeout(GSON_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .build();
        }
        return okHttpClient;
    }

    /**
     * Passing null makes the next getOkHttpClient build a fresh default client.
     */
    public static synchronized void setOkHttpClient(OkHttpClient client) {
        okHttpClient = client;
    }

    /**
     * Gson bodies and RxJava calls.
     */
    public static Retrofit createRetrofit(String baseUrl) {
        return new Retrofit.Builder()
                .client(getOkHttpClient())
                .addConverterFactory(YbGsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(baseUrl)
                .build();
    }

    /**
     * Raw bodies (ResponseBody) only.
     */
    public static Retrofit createBaseRetrofit(String baseUrl) {
        return new Retrofit.Builder()
                .client(getOkHttpClient())
                .baseUrl(baseUrl)
                .build();
    }

    /**
     * Raw bodies whose reading reports progress to the callback on the main thread.
     */
    public static <T> Retrofit createProgressRetrofit(String baseUrl, final ProgressCallback<T> callback) {
        // newBuilder shares the connection pool and dispatcher of the shared client but adds the
        // interceptor only to this copy, so Retrofit instances from the other factory methods
        // report no progress.
        OkHttpClient client = getOkHttpClient().newBuilder()
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // Replacing the body here does not read it, so counting happens later,
                        // when Retrofit or the caller actually consumes the body.
                        Response response = chain.proceed(chain.request());
                        return response.newBuilder()
                                .body(new ProgressResponseBody(response.body(), callback))
                                .build();
                    }
                })
                .build();
        return new Retrofit.Builder()
                .client(client)
                .baseUrl(baseUrl)
                .build();
    }

    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody body;
        private final ProgressCallback<?> callback;
        private BufferedSource source;

        ProgressResponseBody(ResponseBody body, ProgressCallback<?> callback) {
            this.body = body;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (source == null) {
                // Built once so every caller of source() shares one byte counter; a second wrapper
                // would start again from 0.
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    long read = 0;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long n = super.read(sink, byteCount);
                        // -1 marks end of stream and is neither counted nor reported, so the final
                        // update comes from the last chunk that held data.
                        if (n != -1) {
                            read += n;
                            // Copied into finals because the Runnable runs later, when read may
                            // already have grown further.
                            final long current = read;
                            // contentLength is -1 when the length is unknown, and the total > 0
                            // check then reports a fraction of 0 instead of a negative one; e.g.
                            // 30000 of 120000 bytes gives 0.25.
                            final long total = contentLength();
                            MAIN.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onProgress(current, total, total > 0 ? current * 1.0 / total : 0);
                                }
                            });
                        }
                        return n;
                    }
                });
            }
            return source;
        }
    }
}
