package com.evmeto.sdk.player.debug;

/**
 * Values are text as parsed. "--" marks a latency that could not be parsed.
 */
public class NetworkDiagnoseBean {

    //丢包率
    public String packetLoss;

    //最短时延
    public String min;

    //平均时延
    public String avg;

    //最长时延
    public String max;
}
