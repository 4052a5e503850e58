/*
 * Holds the OkHttp interceptor and the Retrofit call adapter and converter factories that loaders
 * obtain through BaseConfigInit.getNetConfig; the constructor fills the three public fields.
 */
package com.evmeto.init.common.config;

import okhttp3.Interceptor;

import retrofit2.CallAdapter;
import retrofit2.Converter;

/**
 * 描述：网络配置
 */


public class NetConfig {

    /**
     * 网络拦截器
     */
    public Interceptor interceptor;
    /**
     * Call工厂
     */
    public CallAdapter.Factory callAdapterFactory;
    /**
     * 转换工厂
     */
    public Converter.Factory converterFactory;

    public NetConfig(Interceptor interceptor, CallAdapter.Factory callAdapterFactory,
                     Converter.Factory converterFactory) {
        this.interceptor = interceptor;
        this.callAdapterFactory = callAdapterFactory;
        this.converterFactory = converterFactory;
    }

}
