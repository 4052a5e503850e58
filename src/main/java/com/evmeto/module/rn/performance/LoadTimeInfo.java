package com.evmeto.module.rn.performance;

/**
 * Timings of one React page load (ms since epoch; 0 = not yet reached), kept by PerformanceMonitor
 * from startLoad to finishLoad. loadType: 2 the page bundle is loaded, 1 it is downloaded, 0
 * it is missing.
 */
public class LoadTimeInfo {
    public final String loadTag;
    public int loadType;
    public final long startTime;
    public long roInTime;
    public long jsConstructTime;
    public long jsMountTime;
    public long layoutTime;
    public long jsUpdateTime;
    public long finishTime;
    public boolean activityCreated;
    public boolean exceptionMarked;
    public boolean isFullLoading;
    public boolean baseBundleMissing;

    public LoadTimeInfo(String loadTag, long startTime) {
        this.loadTag = loadTag;
        this.startTime = startTime;
    }
}
