package com.evmeto.lib.hawkeye;

import java.io.Serializable;

/**
 * The APM rules. The values here hold until the server's rules arrive.
 */
public class AnalysisRuleBean implements Serializable {
    /** One start in this many traces stall stacks; 0 never. */
    public int stuck_trace_sample = 0;
    /** A main-thread message longer than this (ms) is a stall. */
    public int stuck_time = 500;
    /** Seconds between network uploads. */
    public int sample_upload_interval = 60;
    /** "start,end" hours of the low peak, e.g. "2,6". */
    public String low_peak_hour = "";
    public int low_peak_sample_rate = 0;
    /** Network sampling: 0 none, 1 all, n about one in n. */
    public int sample_rate = 0;
    /** Path sampling, drawn once per start: 0 none, 1 all, n about one in n. */
    public int behavior_sample_rate = 0;
    /** Comma-separated URL parts whose requests trigger a one-off probe of their host. */
    public String passivity_probe_url;
    /** Area code of the device, for the probe configs; 0 unknown. */
    public int area;
    /** Whether this device is on the white list (always sampled). */
    public boolean white_did;
    /** Whether this device streams live metrics to the performance tool. */
    public boolean performance_tool_did;
}
