package com.evmeto.lib.hawkeye.path;

/**
 * One path event: type (0 first launch, 1 to background, 2 to foreground, 4 page paused), the
 * page, and for type 4 its load and stay times (ms), memory increase (KB), average fps, CPU rate
 * and the stalls since the previous event.
 */
public class PathBean {
    public int type;
    public String page_root;
    public long prf_load;
    public long prf_stay;
    public double appcpu;
    public long avfps;
    public int icmem;
    public int stucot;
}
