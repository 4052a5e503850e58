package com.evmeto.lib.hawkeye.block;

/**
 * One main-thread stall: the process's CPU rate then and the main thread's stack.
 */
public class BlockBean {
    public float cpu;
    public String trace;
}
