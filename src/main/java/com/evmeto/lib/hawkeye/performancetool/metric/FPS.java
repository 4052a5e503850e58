package com.evmeto.lib.hawkeye.performancetool.metric;

/**
 * One FPS sample of the performance tool.
 */
public class FPS {
    public String val;
}
