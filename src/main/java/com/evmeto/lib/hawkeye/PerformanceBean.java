package com.evmeto.lib.hawkeye;

import java.io.Serializable;

/**
 * One measurement: its kind (ac, e.g. "apm_path"), when it was taken (oct, ms) and its values (e).
 */
public class PerformanceBean<T> implements Serializable {
    public String ac;
    public long oct;
    public T e;
}
