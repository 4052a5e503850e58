/*
 * Keeps one WebSocket open to a node from the configured list, trying nodes in order with backoff
 * between attempts. connect starts from the first node only when disconnected; connectNode dials
 * the node indexed by retryCount; the listener hands the open socket and each binary frame to
 * WsMessageManager, and on failure advances retryCount and schedules another connectNode. state
 * and retryCount are shared between these calls and the OkHttp callbacks.
 */
package com.evmeto.sdk.ws;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.utils.workmanager.DYWorkManager;
import com.evmeto.lib.utils.workmanager.NamedRunnable;
import com.evmeto.sdk.net.interceptor.RequestInterceptor;
import com.evmeto.sdk.ws.bean.BackoffBean;
import com.evmeto.sdk.ws.bean.WsBean;

import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

/**
 * 连接管理器
 */
class WsConnectManager {

    private static final int CONNECTED = 1;
    private static final int CONNECTING = 2;
    private static final int DISCONNECTED = -1;

    private static WsConnectManager instance;
    private WsConnectManager(){}

    private WsBean wsBean;

    private int state = DISCONNECTED;

    private OkHttpClient client;

    private AtomicInteger retryCount = new AtomicInteger(0);

    public static WsConnectManager getInstance(){
        if(instance == null){
            synchronized (WsConnectManager.class){
                if(instance == null){
                    instance = new WsConnectManager();
                }
            }
        }
        return instance;
    }

    public void connect(WsBean value) {
        // A null bean or one with no nodes is ignored, and calls while connected or connecting do
        // nothing, so a bean arriving during a retry cycle is dropped.
        if(value != null && value.nodes != null && !value.nodes.isEmpty()){
            switch (state){
                case CONNECTED:
                    return;

                case CONNECTING:
                    break;

                default:
                    state = CONNECTING;
                    wsBean = value;
                    retryCount.set(0);
                    connectNode();
                    break;
            }
        }
    }
    /**
     * 按列表拨节点
     */
    private void connectNode() {
        List<String> nodes = wsBean.nodes;
        // retryCount doubles as the node index: with three nodes, failures at indexes 0, 1 and 2
        // raise it to 3 and dialing stops as DISCONNECTED.
        if(nodes.size() <= retryCount.get()){
            state = DISCONNECTED;
            return;
        }
        String url = nodes.get(retryCount.get());
        if(url == null){
            state = DISCONNECTED;
            return;
        }
        // The client is built once, so its ping interval comes from the heartbeat of the first
        // bean that reaches here.
        if(client == null){
            client = new OkHttpClient.Builder()
                    .pingInterval(wsBean.heartbeat, TimeUnit.SECONDS)
                    .build();
        }
        Request request = new Request.Builder().url(url).build();
        request = request.newBuilder().url(RequestInterceptor.applyMockHost(request.url())).build();

        client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                super.onOpen(webSocket, response);
                // Resetting to 0 also resets the backoff exponent for a later failure; sends
                // through WsMessageManager only succeed after the socket is handed over here.
                retryCount.set(0);
                state = CONNECTED;
                WsMessageManager.getInstance().setWebSocket(webSocket);
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                // Text frames are not dispatched; only binary frames reach WsMessageManager.
                super.onMessage(webSocket, text);
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                super.onMessage(webSocket, bytes);
                WsMessageManager.getInstance().dispatchMessage(bytes);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                super.onClosing(webSocket, code, reason);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                super.onClosed(webSocket, code, reason);
                state = DISCONNECTED;
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                super.onFailure(webSocket, t, response);
                // Advancing first makes the next connectNode try the next node and raises the
                // backoff exponent.
                retryCount.incrementAndGet();
                double delay = computeBackoffDelay();
                //计算完延时重拨
                if(delay <= 0){
                    // A non-positive delay, as returned when no bean is stored, ends retrying.
                    state = DISCONNECTED;
                    return;
                }
                state = CONNECTING;
                // The retry runs later on DYWorkManager, and state stays CONNECTING meanwhile so
                // connect calls are ignored.
                DYWorkManager.getInstance(DYEnvConfig.appContext).postDelayed(new NamedRunnable("wsRetry") {
                    @Override
                    protected void execute() {
                        connectNode();
                    }
                }, (long)delay);
            }
        });
    }

    /**
     * 获取延迟拨号的时间
     */
    private double computeBackoffDelay() {
        if(wsBean != null){
            BackoffBean backoff = wsBean.backoff;
            // Delay is baseDelay times factor to the power retryCount, multiplied by either 1 or 1
            // + jitter at random, then capped at maxDelay. With baseDelay 1, factor 1.6, jitter
            // 0.2 and retryCount 2: 2.56, or 3.072 with jitter, both under a cap of 120.
            double v = (backoff.baseDelay * Math.pow(backoff.factor, retryCount.get()))
                    * (1 + backoff.jitter * new Random().nextInt(2));
            return v > backoff.maxDelay?backoff.maxDelay:v;
        }
        return -1;
    }
}
