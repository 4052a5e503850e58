package com.evmeto.lib.hawkeye;

import com.evmeto.lib.hawkeye.okhttp.OkHttpClientManager;
import com.evmeto.lib.hawkeye.probe.config.ProbeConfigApiManager;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends collected measurements to the APM report endpoint, POST big/apm/front/report?type=&tag=
 * on the config host, as JSON {"common": Hawkeye's common fields, "data": [measurements]}.
 * {@link #start} sends a collector's measurements after delayTime and then every period (ms).
 */
public abstract class UploadManager {
    static final String REPORT_PATH = "big/apm/front/report";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private Timer timer;

    public abstract boolean canUpload();

    protected abstract long delayTime();

    protected abstract long period();

    /** The kind of report: 0 network, 1 path, 2 probe. */
    protected abstract int type();

    public synchronized void upload(String jsonString, String reportTag, boolean isSync) {
        HttpUrl url = HttpUrl.parse(ProbeConfigApiManager.BASE_URL).newBuilder()
                .addPathSegments(REPORT_PATH)
                .addQueryParameter("type", String.valueOf(type()))
                .addQueryParameter("tag", reportTag)
                .build();
        Call call = OkHttpClientManager.getInstance().getOkHttpClient()
                .newCall(new Request.Builder().url(url).post(RequestBody.create(JSON, jsonString)).build());
        if (isSync) {
            try (Response ignored = call.execute()) {
                // Sent; the answer carries nothing.
            } catch (IOException e) {
                // Lost: measurements are not kept for a later try.
            }
        } else {
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) {
                    response.close();
                }
            });
        }
    }

    /** Sends the collector's measurements now, if there are any and uploading is allowed. */
    public void flush(DataAnalysis<?> analysis, String reportTag) {
        List<? extends PerformanceBean<?>> beans = analysis.takeAll();
        if (beans.isEmpty() || !canUpload()) {
            return;
        }
        Map<String, Object> report = new LinkedHashMap<>();
        report.put("common", Hawkeye.getInstance().getCommonBean());
        report.put("data", beans);
        upload(new Gson().toJson(report), reportTag, false);
    }

    public synchronized void start(final DataAnalysis<?> analysis, final String reportTag) {
        if (timer != null || period() <= 0) {
            return;
        }
        timer = new Timer("Hawkeye-upload-" + type(), true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                flush(analysis, reportTag);
            }
        }, Math.max(0, delayTime()), period());
    }
}
