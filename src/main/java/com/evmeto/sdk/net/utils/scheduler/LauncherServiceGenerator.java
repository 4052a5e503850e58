package com.evmeto.sdk.net.utils.scheduler;

import com.evmeto.sdk.net.DYHostAPI;
import com.evmeto.sdk.net.OkHttpClientProvider;
import com.evmeto.sdk.net.cache.retrofit.RetrofitProxy;
import com.evmeto.sdk.net.callAdapter.CallAdapterFactory;
import com.evmeto.sdk.net.converter.FastJsonConverterFactory;

import retrofit2.Retrofit;

/**
 * Services for requests made while the app launches: calls run on LauncherThreadScheduler and
 * results are delivered on that scheduler's thread, keeping the main thread free.
 */
public class LauncherServiceGenerator {

    /**
     * Uses activeApiHost as the base URL, read at this call. OkHttpClientProvider must have been
     * initialised.
     */
    public static <T> T create(Class<T> service) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(DYHostAPI.activeApiHost)
                .addCallAdapterFactory(CallAdapterFactory.create(LauncherThreadScheduler.getInstance(), null))
                .addConverterFactory(FastJsonConverterFactory.create())
                .client(OkHttpClientProvider.instance.getClient())
                .build();
        return RetrofitProxy.wrap(service, retrofit.create(service));
    }
}
