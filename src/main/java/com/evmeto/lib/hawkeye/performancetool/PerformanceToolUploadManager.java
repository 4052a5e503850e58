/*
 * Holds one WebSocket connection for performance uploads. connect() opens it asynchronously with
 * OkHttp. The listener stores the socket only once it opens, clears it when it closes or fails,
 * and ignores incoming messages. upload() sends a JSON string only while a socket is stored, so
 * anything uploaded before the open, or after a close or failure, is dropped.
 */
package com.evmeto.lib.hawkeye.performancetool;

import com.evmeto.sdk.net.interceptor.RequestInterceptor;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class PerformanceToolUploadManager {
    private OkHttpClient okHttpClient;
    private WebSocket webSocket;
    /**
     * Eagerly created, so the OkHttpClient exists before any connect() call.
     */
    private static final PerformanceToolUploadManager ourInstance = new PerformanceToolUploadManager();

    public static PerformanceToolUploadManager getInstance() {
        return ourInstance;
    }

    private PerformanceToolUploadManager() {
        okHttpClient = new OkHttpClient.Builder().build();
    }

    public void connect() {
        Request request = new Request.Builder().url("ws://10.1.51.38:10035").build();
        // The fixed URL is passed through RequestInterceptor.applyMockHost before use, so the host
        // actually dialled comes from that call.
        request = request.newBuilder().url(RequestInterceptor.applyMockHost(request.url())).build();
        okHttpClient.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                super.onOpen(webSocket, response);
                // Storing the socket here, rather than keeping newWebSocket's return value, means
                // upload() cannot send before the handshake completes.
                PerformanceToolUploadManager.this.webSocket = webSocket;
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                super.onMessage(webSocket, text);
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                super.onMessage(webSocket, bytes);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                super.onClosing(webSocket, code, reason);
                PerformanceToolUploadManager.this.webSocket = null;
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                super.onClosed(webSocket, code, reason);
                PerformanceToolUploadManager.this.webSocket = null;
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                super.onFailure(webSocket, t, response);
                PerformanceToolUploadManager.this.webSocket = null;
            }
        });
    }

    public void upload(String json) {
        if (webSocket != null) {
            webSocket.send(json);
        }
    }
}
