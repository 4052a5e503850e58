package com.evmeto.lib.hawkeye.performancetool.metric;

/**
 * One Path sample of the performance tool.
 */
public class Path {
    public String controller;
    public String motion;
}
