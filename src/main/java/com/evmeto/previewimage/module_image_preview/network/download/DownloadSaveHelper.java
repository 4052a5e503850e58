/*
 * Downloads a URL through a Retrofit API built by RetrofitHelper and saves the body to
 * savePath/fileName. The single progressCallback instance is passed both to createApiHelper and to
 * enqueue. On success it copies the stream on an RxJava IO thread, then reports the saved path or
 * a failure on the Android main thread. Each helper holds one callback field, so calling download
 * again replaces the listener for any download still running.
 */
package com.evmeto.previewimage.module_image_preview.network.download;

import android.text.TextUtils;

import com.evmeto.previewimage.module_image_preview.network.retrofit.RetrofitHelper;
import com.evmeto.ybnet.ProgressCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 下载图片工具
 */

public class DownloadSaveHelper {
    private String savePath;
    private String fileName;
    /**
     * Replaced on each download call; every callback path checks it for null.
     */
    private DownloadCallback callback;

    public interface DownloadCallback {
        void onSuccess(String path);

        void onFailure();

        void onProgress(double progress);
    }
    public DownloadSaveHelper(String savePath, String fileName) {
        this.savePath = savePath;
        this.fileName = fileName;
    }
    public void download(String url, DownloadCallback callback) {
        this.callback = callback;
        RetrofitHelper.createApiHelper(progressCallback).downloadFile(url).enqueue(progressCallback);
    }

    /**
     * This field initializer runs before the constructor body, but it reads savePath and fileName
     * only when a response arrives, by which time both are set.
     */
    private ProgressCallback<ResponseBody> progressCallback = new ProgressCallback<ResponseBody>() {
        @Override
        public void onSuccess(final ResponseBody body) {
            Observable.create(new Observable.OnSubscribe<String>() {

                @Override
                public void call(Subscriber<? super String> subscriber) {
                    // Runs on the IO scheduler because saveStream blocks while reading the whole
                    // body.
                    String path = saveStream(body.byteStream(),savePath,fileName);
                    // saveStream returns null on any failure, which is turned into onError so the
                    // caller's onFailure fires.
                    if(TextUtils.isEmpty(path)){
                        subscriber.onError(new Throwable("null path, save failed"));
                    }else {
                        subscriber.onNext(path);
                        subscriber.onCompleted();
                    }
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            if(callback!=null){
                                callback.onFailure();
                            }
                        }

                        @Override
                        public void onNext(String path) {
                            if(callback!=null){
                                callback.onSuccess(path);
                            }
                        }
                    });

        }

        @Override
        public void onFailure(int code, String message) {
            // The code and message are not forwarded; the caller only gets onFailure.
            if(callback!=null){
                callback.onFailure();
            }
        }

        @Override
        public void onProgress(long current, long total, double progress) {
            // Only the ratio is forwarded; current and total byte counts are dropped.
            if(callback!=null){
                callback.onProgress(progress);
            }

        }
    };


    /**
     * 保存文件
     */
    private String saveStream(InputStream inputStream,String savePath,String fileName){
        // Returns the absolute path, or null if the directory or file can't be created or an
        // IOException occurs. Both streams are closed in finally either way.
        FileOutputStream fos = null;
        String  savePos = null;
        try {

            File dir = new File(savePath);
            // Creates missing directories. An existing file is overwritten, since FileOutputStream
            // truncates it.
            if(dir.exists() || dir.mkdirs()){
               File file = new File(savePath,fileName);
                //  file create success.
               if(file.exists() || file.createNewFile()){
                   fos = new FileOutputStream(file);
                   byte[] b = new byte[1024];
                   int len ;
                   // Copies in 1 KB chunks until read returns -1 at end of stream.
                   while( (len = inputStream.read(b))!=-1){
                       fos.write(b, 0, len);
                   }
                   fos.flush();
                   savePos  = file.getAbsolutePath();
               }

            }


        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            try {
                if(inputStream != null){
                    inputStream.close();
                }
                if(fos!=null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return savePos;
    }

}
