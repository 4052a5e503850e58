package com.evmeto.lib.hawkeye.performancetool.metric;

/**
 * One Memory sample of the performance tool.
 */
public class Memory {
    public String val;
    public String per;
}
