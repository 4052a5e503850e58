/*
 * Abstract AsyncTask that downloads a URL to targetFile, reporting progress through onProgress and
 * completion through onDownloaded, both implemented by subclasses. doInBackground enqueues an
 * asynchronous Retrofit call and returns without waiting for it. The response body is then copied
 * on a separate thread, which publishes byte counts as it goes. onDownloaded fires only when the
 * written file length equals the body's reported content length.
 */
package com.evmeto.previewimage.module_image_preview.network.download;

import android.os.AsyncTask;

import com.evmeto.previewimage.module_image_preview.network.APIHelper;
import com.evmeto.previewimage.module_image_preview.network.retrofit.RetrofitHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class FileDownloadTask extends AsyncTask<Void, Long, Boolean> {

    private String url;
    private File targetFile;
    private boolean success;

    protected FileDownloadTask(String url, File targetFile) {
        this.url = url;
        this.targetFile = targetFile;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Builds a fresh Retrofit client and API proxy for each task.
        APIHelper apiHelper = RetrofitHelper.createRetrofit().create(APIHelper.class);
        Call<ResponseBody> call = apiHelper.downloadFile(url);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Catches exceptions from starting the write; errors during the copy itself
                    // are caught inside writeResponseToFile's thread.
                    writeResponseToFile(response.body());
                } catch (Exception e) {
                    success = false;
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                success = false;
            }
        });
        return success;
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        super.onProgressUpdate(values);
        // Expects two values, downloaded bytes then total bytes, as passed by publishProgress in
        // the copy loop.
        onProgress(values[0], values[1]);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
    }

    private void writeResponseToFile(final ResponseBody body) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream inputStream = body.byteStream();
                    // Parent directories are created only when the target doesn't exist yet. An
                    // existing file is overwritten by FileOutputStream.
                    if (!targetFile.exists()) {
                        File parentFile = targetFile.getParentFile();
                        if (!parentFile.exists()) {
                            parentFile.mkdirs();
                        }
                    }

                    long downloadedBytes = 0;
                    // contentLength is -1 when the server sends no length. In that case the final
                    // size check fails and onDownloaded is not called.
                    long totalBytes = body.contentLength();
                    OutputStream outputStream = new FileOutputStream(targetFile);
                    try {
                        byte[] tempBytes = new byte[8192];
                        int size;
                        // Reads 8 KB at a time and publishes progress after each chunk; for
                        // example, a 20000-byte body gives updates at 8192, 16384 and 20000.
                        while ((size = inputStream.read(tempBytes, 0, 8192)) != -1) {
                            outputStream.write(tempBytes, 0, size);
                            downloadedBytes += size;
                            publishProgress(downloadedBytes, totalBytes);
                        }
                    } finally {
                        // The nested finally closes the input even if closing the output throws.
                        try {
                            outputStream.close();
                        } finally {
                            inputStream.close();
                        }
                    }

                    // Compares the written size with the advertised length to confirm the download
                    // is complete.
                    if (targetFile.length() == body.contentLength()) {
                        onDownloaded(targetFile);
                    }
                } catch (Exception e) {
                    // Any failure is only logged; no callback reports it to the subclass.
                    e.printStackTrace();
                }
            }
        }).start();

    }

    public abstract void onProgress(long downloadedBytes, long totalBytes);

    public abstract void onDownloaded(File file);
}
