/*
 * Settings of one config entry, including probability, interval, times and args; toString
 * serializes every field to JSON through fastjson.
 */
package com.evmeto.lib.hawkeye.probe.config;

import java.io.Serializable;

/**
 * Probe config answer: see ProbeConfigApi.
 */
public class ConfigBean implements Serializable {
    public String id;
    public String name;
    public boolean switchOn;
    public int probability;
    public int interval;
    public int times;
    public String args;

    @Override
    public String toString() {
        return com.alibaba.fastjson.JSON.toJSONString(this);
    }
}
