package com.evmeto.lib.hawkeye;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Interceptor of the APM client: sends each request to the mock server instead when the app's
 * mock-host setting is on, as the net SDK does.
 */
public class RequestInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder()
                .url(com.evmeto.sdk.net.interceptor.RequestInterceptor.applyMockHost(chain.request().url()))
                .build());
    }
}
