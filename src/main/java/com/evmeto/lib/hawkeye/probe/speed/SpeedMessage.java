/*
 * Downloads the target URL with the shared OkHttp client, blocking the probe thread and reading
 * the full body into memory, then reports status, size, time and throughput.
 */
package com.evmeto.lib.hawkeye.probe.speed;

import com.evmeto.lib.hawkeye.okhttp.OkHttpClientManager;
import com.evmeto.lib.hawkeye.probe.BaseMessage;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the URL: HTTP status, bytes, time (ms) and speed (bytes per second).
 */
public class SpeedMessage extends BaseMessage {
    @Override
    protected String name() {
        return "curl";
    }

    @Override
    protected Map<String, Object> probe(String target) throws Exception {
        long start = System.currentTimeMillis();
        Map<String, Object> result = new LinkedHashMap<>();
        // Closing the response releases the connection even if reading throws; a non-2xx status is
        // still measured rather than thrown.
        try (Response response = OkHttpClientManager.getInstance().getOkHttpClient()
                .newCall(new Request.Builder().url(target).build()).execute()) {
            long bytes = response.body() == null ? 0 : response.body().bytes().length;
            // At least 1 ms so the division cannot be by zero: 50000 bytes in 200 ms gives 250000
            // bytes per second.
            long cost = Math.max(1, System.currentTimeMillis() - start);
            result.put("code", response.code());
            result.put("bytes", bytes);
            result.put("cost", cost);
            result.put("speed", bytes * 1000 / cost);
        }
        return result;
    }
}
