package com.evmeto.comment.data.http.update;

import android.os.Handler;
import android.os.Looper;

import com.evmeto.comment.bean.ApiPBProto;
import com.evmeto.comment.consts.StringConstant;
import com.evmeto.comment.module.ErrorHelper;
import com.evmeto.comment.module.HeaderHelper;
import com.evmeto.comment.utils.Const;
import com.evmeto.ybnet.BaseRetrofit;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads picked images one after another to the comment server's image path; the answer's data
 * is the image's address. Listener calls come on the main thread.
 */
public class MultiUploadUtil {

    public interface OnUploadListener {
        void onUploadSuccess(int index, String tempPath, String url);

        void onUploadComplete();

        void onUploadFailure(int index, String msg);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private OnUploadListener listener;

    public void setOnUploadListener(OnUploadListener listener) {
        this.listener = listener;
    }

    public void upload(List<String> paths) {
        uploadNext(new ArrayList<>(paths), 0);
    }

    private void uploadNext(final List<String> paths, final int index) {
        if (index >= paths.size()) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onUploadComplete();
                    }
                }
            });
            return;
        }
        final String path = paths.get(index);
        Request.Builder request = new Request.Builder()
                .url("https://" + Const.CommentURL.host + "/" + StringConstant.imagePrerequestUrl)
                .post(RequestBody.create(MediaType.parse("image/*"), new File(path)));
        for (Map.Entry<String, String> header : new HeaderHelper().buildHeaders(StringConstant.imagePrerequestUrl).entrySet()) {
            request.header(header.getKey(), header.getValue());
        }
        BaseRetrofit.getOkHttpClient().newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                report(index, false, path, String.valueOf(e.getMessage()));
                uploadNext(paths, index + 1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    ApiPBProto.CommonRsp rsp = ApiPBProto.CommonRsp.parseFrom(response.body().bytes());
                    if (response.isSuccessful() && rsp.getStatusCode() == ErrorHelper.SUCCESS_CODE) {
                        report(index, true, path, rsp.getData().toStringUtf8());
                    } else {
                        report(index, false, path, rsp.getMsg());
                    }
                } catch (IOException e) {
                    report(index, false, path, "HTTP " + response.code());
                } finally {
                    response.close();
                }
                uploadNext(paths, index + 1);
            }
        });
    }

    private void report(final int index, final boolean success, final String path, final String value) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (success) {
                    listener.onUploadSuccess(index, path, value);
                } else {
                    listener.onUploadFailure(index, value);
                }
            }
        });
    }
}
