package com.evmeto.sdk.net;

/**
 * 运行态数据提供者
 */
public interface RuntimeDataProvider {

    /**
     * 设备id
     */
    String getDeviceId();

    /**
     * 用户id
     */
    String getUserId();

    /**
     * 用户token
     */
    String getUserToken();

    /**
     * app版本号
     */
    String getAppVersion();


}
