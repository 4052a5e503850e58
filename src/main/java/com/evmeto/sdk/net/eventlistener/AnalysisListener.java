package com.evmeto.sdk.net.eventlistener;

/**
 * Receives what the net SDK learns about its requests. Called on OkHttp's threads.
 */
public interface AnalysisListener {

    /**
     * A call got its connection; connectIp is the address of the server it talks to.
     */
    void onConnectIp(String url, String connectIp);

    /**
     * A call finished or failed; info holds its timings and outcome.
     */
    void onNetworkInfo(NetworkInfo info);
}
