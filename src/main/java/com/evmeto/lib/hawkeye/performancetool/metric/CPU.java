package com.evmeto.lib.hawkeye.performancetool.metric;

/**
 * One CPU sample of the performance tool.
 */
public class CPU {
    public String val;
}
