package com.evmeto.lib.hawkeye.probe;

import java.util.Map;

/**
 * One probe task: run after delay (ms), times times with delay between runs, each run with
 * probability percent chance. The target is host, or else the task's args (ar). version ties it to
 * the config that made it; t is the config's task id, pushTaskId the push task it came from.
 * upload false keeps the results local.
 */
public abstract class BaseMessage {
    public int version;
    public long delay;
    public String ar;
    public String t;
    public int times = 1;
    public int probability = 100;
    public String pushTaskId;
    public boolean upload = true;
    public String host;

    /** The probe's name in reports: "ping", "traceroute", "curl" or "resolve". */
    protected abstract String name();

    /** Runs the probe once against target and returns what it measured. */
    protected abstract Map<String, Object> probe(String target) throws Exception;

    String target() {
        return host != null ? host : ar;
    }
}
