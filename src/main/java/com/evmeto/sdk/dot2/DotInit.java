package com.evmeto.sdk.dot2;

import com.evmeto.sdk.dot2.filter.DotInterceptorConfig;

import java.util.List;

import okhttp3.OkHttpClient;

/**
 * Host-supplied config. getHttpClient may return null, in which case a default OkHttpClient is
 * used.
 */
public interface DotInit {
    /**
     * @return 用于打点上报的接口地址
     */
    String getUploadUrl();

    /**
     * 用作打点上报之前的拦截
     */
    List<DotInterceptorConfig> getInterceptorConfigs();

    /**
     * @return 黑名单开关的接口地址
     */
    String getBlackListUrl();


    /**
     * Copied into each dot as ot.
     */
    long getTimeOffset();

    String getVersion();

    String getUserId();

    String getDeviceId();

    /**
     * 实际的网络框架
     */
    OkHttpClient getHttpClient();

    /**
     * 日志接口
     * @param tag tag
     * @param msg 信息
     */
    void log(String tag, String msg);
}
