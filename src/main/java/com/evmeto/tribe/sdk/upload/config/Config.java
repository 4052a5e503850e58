/*
 * Upload-wide constants: endpoint domain root, 15-second connect and read timeouts in
 * milliseconds, retry count and parallel thread count.
 */
package com.evmeto.tribe.sdk.upload.config;

public class Config {


    public static final String endpointDomain = "aliyuncs.com";//域名根



    public static final int connectTimeout = 15 * 1000; // 上传过程中的连接超时时间，单位毫秒。

    public static final int readTimeout = 15 * 1000;   // 上传过程中向服务器读取数据超时时间，单位毫秒。

    public static final int maxRetries = 5; // 上传过程中网络出错时重试次数

    public static final int threadCount = 2; // 并行上传时的线程数
}
