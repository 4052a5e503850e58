/*
 * Builds and holds the single OkHttpClient that ServiceGenerator puts under every Retrofit
 * service. init2 must run before getClient, which throws until a client exists. Later init2 calls
 * build a new builder but keep the first client, changing only the debug flag. In debug mode,
 * addDebugInterceptor replaces the held client with a copy that carries an extra network
 * interceptor, so only callers that fetch the client afterwards get it.
 */
package com.evmeto.sdk.net;

import android.content.Context;
import android.util.Log;

import com.evmeto.sdk.net.cache.CacheInterceptor;
import com.evmeto.sdk.net.cookie.SimpleCookieJar;
import com.evmeto.sdk.net.eventlistener.AnalysisListener;
import com.evmeto.sdk.net.eventlistener.DYNetworkEventListener;
import com.evmeto.sdk.net.interceptor.RequestInterceptor;
import com.evmeto.sdk.net.interceptor.TimeoutInterceptor;
import com.orhanobut.logger.MasterLog;

import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class OkHttpClientProvider {

    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    public static OkHttpClientProvider instance = new OkHttpClientProvider();

    private OkHttpClient client;
    private boolean debugMode = false;

    private OkHttpClientProvider() {
    }

    private static final int MAX_CACHE_SIZE = 1024 * 1024 * 10;

    /**
     * All three timeouts are in milliseconds. Application interceptors run in the order they are
     * added: cache, then timeout, then request. The logging interceptor sits at network level and
     * logs full bodies.
     */
    public void init2(String mUserAgent, Context context, boolean debug, AnalysisListener analysisListener, long timeout, long readTimeout, long writeTimeout) {
        // 调试模式下允许追加网络拦截器
        debugMode = debug;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // 超时
        builder.connectTimeout(timeout, TimeUnit.MILLISECONDS);
        builder.readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS);
        //添加监听器
        DYNetworkEventListener eventListener = new DYNetworkEventListener(context);
        eventListener.setAnalysisListener(analysisListener);
        builder.eventListener(eventListener);

        //cookie管理
        builder.cookieJar(new SimpleCookieJar());
        //3.连接池
        ConnectionPool pool = new ConnectionPool(20, 5L, TimeUnit.MINUTES);
        // Keeps up to 20 idle connections, each for at most 5 minutes.
        builder.connectionPool(pool);
        //4.添加拦截器
        builder.addInterceptor(CacheInterceptor.create());
        builder.addInterceptor(new TimeoutInterceptor());
        builder.addInterceptor(new RequestInterceptor(mUserAgent, context));
        //5.打印拦截器
        HttpLoggingInterceptor networkInterceptor = new HttpLoggingInterceptor(new DYHttpLogger());
        networkInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        builder.addNetworkInterceptor(networkInterceptor);

        // Only the first call builds the client; the builder from any later call is discarded.
        if (client == null) {
            client = builder.build();

            // The shared client runs at most 8 calls at once and at most 2 per host; further calls
            // wait in the dispatcher's queue.
            int maxRequests = 8;
            int maxRequestsPerHost = 2;

            client.dispatcher().setMaxRequests(maxRequests);
            client.dispatcher().setMaxRequestsPerHost(maxRequestsPerHost);
        }
    }

    public void addDebugInterceptor(Interceptor interceptor) {
        // Requires init2 to have run, because client is dereferenced here without a null check.
        if (debugMode) {
            // newBuilder keeps the same dispatcher, so the limits set below lower that
            // dispatcher's total from 8 to 2.
            client = client.newBuilder()
                    .addNetworkInterceptor(interceptor)
                    .build();

            int maxRequests = 2;
            int maxRequestsPerHost = 2;

            client.dispatcher().setMaxRequests(maxRequests);
            client.dispatcher().setMaxRequestsPerHost(maxRequestsPerHost);
        }
    }


    // 日志输出到 MasterLog
    private static class DYHttpLogger implements HttpLoggingInterceptor.Logger {
        @Override
        public void log(String message) {
            // HttpLoggingInterceptor calls this once per log line, so headers and body are sent to
            // MasterLog line by line.
            com.orhanobut.logger.MasterLog.c(message);
        }
    }

    /**
     * Throws IllegalStateException until init2 has run. The stack trace is logged first when
     * MasterLog.isEnabled() is true.
     */
    public OkHttpClient getClient() {
        if (client == null) {
            IllegalStateException exception = new IllegalStateException("call init() first!");
            if (MasterLog.isEnabled()) {
                MasterLog.f("error", Log.getStackTraceString(exception));
            }
            throw exception;
        }
        return client;
    }
}
