/*
 * Polling switch, version and interval plus a list of ConfigBean entries; toString serializes them
 * all to JSON through fastjson.
 */
package com.evmeto.lib.hawkeye.probe.config;

import java.io.Serializable;

/**
 * Probe config answer: see ProbeConfigApi.
 */
public class PushPollingConfigBean implements Serializable {
    public boolean pollingSwitch;
    public int version;
    public int interval;
    public java.util.List<ConfigBean> config;

    @Override
    public String toString() {
        return com.alibaba.fastjson.JSON.toJSONString(this);
    }
}
