package com.evmeto.lib.hawkeye.performancetool;

import com.evmeto.lib.hawkeye.PerformanceBean;

import java.util.List;

/**
 * The device's common fields and the metrics of one tick.
 */
public class PerformanceToolDataBean {
    public PerformanceToolCommonBean common;
    public List<PerformanceBean> metrics;
}
