/*
 * Polling switch, sample, version and interval settings; toString serializes them to a JSON string
 * through fastjson.
 */
package com.evmeto.lib.hawkeye.probe.config;

import java.io.Serializable;

/**
 * Probe config answer: see ProbeConfigApi.
 */
public class PollingConfigBean implements Serializable {
    public boolean pollingSwitch;
    public int sample;
    public int version;
    public int interval;

    @Override
    public String toString() {
        return com.alibaba.fastjson.JSON.toJSONString(this);
    }
}
