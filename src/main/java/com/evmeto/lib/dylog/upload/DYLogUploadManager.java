package com.evmeto.lib.dylog.upload;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evmeto.lib.dylog.DYLog;
import com.evmeto.lib.dylog.DYLogInitCallback;
import com.evmeto.lib.dylog.DefaultDYLogConfig;
import com.evmeto.sdk.net.DYHostAPI;
import com.evmeto.sdk.net.OkHttpClientProvider;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSource;
import okio.Okio;

/**
 * Holds the log upload config and sends the collected log files to the APM log server
 * ({@link DYHostAPI#mapmCollectUrl}), through the net SDK's client.
 */
public class DYLogUploadManager {

    private static final String TAG = "DYLogUpload";

    private static final DYLogUploadManager INSTANCE = new DYLogUploadManager();

    private volatile UploadLogBean uploadLogBean;

    public static DYLogUploadManager getInstance() {
        return INSTANCE;
    }

    /**
     * The config last passed to {@link #setUploadLogBean}, null until then.
     */
    public UploadLogBean getUploadLogBean() {
        return uploadLogBean;
    }

    /**
     * Stores a new upload config and passes it to the app's DefaultDYLogConfig.onUpload (when
     * DYLog is initialized), which decides whether to upload now.
     */
    public void setUploadLogBean(UploadLogBean bean) {
        uploadLogBean = bean;
        DefaultDYLogConfig config = DYLog.getConfig();
        if (config != null) {
            config.onUpload(bean);
        }
    }

    /**
     * Asks the log server for the upload config (GET with bizKey and uuid, answered in the
     * {"error","msg","data"} envelope) and hands it to {@link #setUploadLogBean}. Needs DYLog.init
     * and the net SDK; does nothing before DYLog.init.
     */
    public void fetchConfig() {
        DYLogInitCallback callback = DYLog.getInitCallback();
        if (callback == null) {
            return;
        }
        HttpUrl url = HttpUrl.parse(DYHostAPI.mapmCollectUrl).newBuilder()
                .addQueryParameter("bizKey", callback.getBizKey())
                .addQueryParameter("uuid", callback.getUuid())
                .build();
        send(new Request.Builder().url(url).build(), null);
    }

    /**
     * While the config's status is "1": sends the records collected so far, with those of earlier
     * uploads that failed, as form bizKey, uuid and logs (one JSON record a line). Sent files are
     * deleted once the server takes them; after a failure they wait for the next upload.
     */
    public void upload() {
        UploadLogBean bean = uploadLogBean;
        DYLogInitCallback callback = DYLog.getInitCallback();
        if (bean == null || !"1".equals(bean.status) || callback == null) {
            return;
        }
        DYLog.rotate();
        File[] files = DYLog.waitingFiles();
        if (files.length == 0) {
            return;
        }
        StringBuilder logs = new StringBuilder();
        try {
            for (File file : files) {
                try (BufferedSource source = Okio.buffer(Okio.source(file))) {
                    logs.append(source.readUtf8());
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "reading the logs failed", e);
            return;
        }
        FormBody body = new FormBody.Builder()
                .add("bizKey", callback.getBizKey())
                .add("uuid", callback.getUuid())
                .add("logs", logs.toString())
                .build();
        send(new Request.Builder().url(DYHostAPI.mapmCollectUrl).post(body).build(), files);
    }

    /**
     * Sends the request; a config answer (sent null) goes to setUploadLogBean, an accepted upload
     * deletes the sent files.
     */
    private void send(Request request, final File[] sent) {
        OkHttpClientProvider.instance.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w(TAG, call.request().method() + " failed", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject envelope = response.isSuccessful() ? JSON.parseObject(response.body().string()) : null;
                if (envelope == null || envelope.getIntValue("error") != 0) {
                    Log.w(TAG, call.request().method() + " refused: " + response.code()
                            + (envelope == null ? "" : " " + envelope.getString("msg")));
                } else if (sent == null) {
                    setUploadLogBean(envelope.getObject("data", UploadLogBean.class));
                } else {
                    for (File file : sent) {
                        file.delete();
                    }
                }
                response.close();
            }
        });
    }
}
