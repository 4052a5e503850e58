package com.evmeto.lib.hawkeye.performancetool;

/**
 * One message to the performance tool: its event name and data.
 */
public class BasePerformanceToolBean {
    public String event;
    public PerformanceToolDataBean data;
}
