package com.evmeto.lib.dylog.bean;

/**
 * App and device description recorded once per launch by BlockInfoLog.
 */
public class BlockInfoBean {
    public String appVersion;
    public String device;
    public String platform;
    public String osVersion;
    public String versionCode;
    public String channel;
}
