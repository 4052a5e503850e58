/*
 * Holds a single id; toString serializes the bean's fields to a JSON string through fastjson.
 */
package com.evmeto.lib.hawkeye.probe.config;

import java.io.Serializable;

/**
 * Probe config answer: see ProbeConfigApi.
 */
public class ActiveConfigBean implements Serializable {
    public String id;

    @Override
    public String toString() {
        return com.alibaba.fastjson.JSON.toJSONString(this);
    }
}
