package com.evmeto.lib.hawkeye.performancetool;

/**
 * App version (av), client type (ct), device id (d), OS version (ov) and model (pm).
 */
public class PerformanceToolCommonBean {
    public String av;
    public String ct;
    public String d;
    public String ov;
    public String pm;
}
