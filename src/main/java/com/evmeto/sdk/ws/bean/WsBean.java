/*
 * Serializable result of WsInitApi.getWsInit: backoff settings, two heartbeat integers and a list
 * of node strings.
 */
package com.evmeto.sdk.ws.bean;

import java.io.Serializable;
import java.util.List;

public class WsBean implements Serializable{

    public BackoffBean backoff;
    public int heartbeat;
    public int heartbeatMax;
    public List<String> nodes;


}
