/*
 * Saves images requested through the bridge, taken either from a network address or from base64
 * text. Network images come from the image loader and go to saveImageToGallery, which writes a PNG
 * into the image save directory on an io thread and broadcasts a media scan. Base64 images are
 * decoded and written through saveBitmap on an io thread. Each finished route ends in one callback
 * with the saved file's absolute path or an error.
 */
package com.evmeto.module.bridge;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.image.DYImageLoader;
import com.evmeto.lib.utils.DYFileUtils;
import com.evmeto.sdk.bridge.BridgeHandler;
import com.evmeto.sdk.bridge.DYBridgeCallback;

import java.util.Map;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class File extends BridgeHandler {
    //保存图片
    public static void saveImg(final Context context, Map params, final DYBridgeCallback callback) {
        // type selects the source: 0 for a URL, 1 for base64. Any other value reaches neither
        // branch, so no callback fires.
        int type = (int) params.get("type");//0:网络路径；1:base64
        final String img = (String) params.get("img");//图片
        if (type == 0) {
            // Loading and saving both use the application context, not the context passed in.
            DYImageLoader.getInstance().loadBitmap(DYEnvConfig.appContext, img, new DYImageLoader.OnBitmapListener() {
                @Override
                public void onBitmap(Bitmap bitmap) {
                    //保存图片
                    saveImageToGallery(DYEnvConfig.appContext, bitmap, callback);
                }

                @Override
                public void error() {
                    //保存图片失败
                    callback.onError(DYBridgeCallback.ERROR_UNKNOWN, "");
                }

                // Nothing to do here, because the outcome is already reported in onBitmap or
                // error.
                @Override
                public void complete() {

                }
            });
        } else if (type == 1) {
            // Observable.just only moves the decode and write onto an io thread; the emitted value
            // is ignored. There is no observeOn, so the callback runs on that io thread.
            Observable.just(true)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            byte[] bitmapArray;
                            // Malformed base64 makes decode throw, and RxJava routes the exception
                            // to the error action below.
                            bitmapArray = Base64.decode(img, Base64.DEFAULT);
                            // decodeByteArray returns null when the bytes are not a decodable
                            // image, which leads to the "bitmap is null" error.
                            Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
                            if (bitmap != null) {
                                // The file is named from the current time in milliseconds plus
                                // ".png".
                                java.io.File file = DYFileUtils.saveBitmap(bitmap, java.lang.System.currentTimeMillis() + ".png");
                                JSONObject resParams = new JSONObject();
                                resParams.put("path", file.getAbsolutePath());
                                callback.onResult(resParams);
                            } else {
                                callback.onError(DYBridgeCallback.ERROR_UNKNOWN, "bitmap is null");
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            callback.onError(DYBridgeCallback.ERROR_UNKNOWN, throwable.getMessage());
                        }
                    });
        }
    }

    public static void saveImageToGallery(final Context context, final Bitmap bmp, final DYBridgeCallback callback) {
        Observable.just(true)
                .map(new Func1<Boolean, String>() {
                    @Override
                    public String call(Boolean aBoolean) {
                        // Saving happens inside map, so any exception from writing or broadcasting
                        // reaches the error action instead of the success one.
                        String imgName = java.lang.System.currentTimeMillis() + ".png";
                        java.io.File file = DYFileUtils.saveBitmapToFile(bmp, new java.io.File(DYFileUtils.getImageSaveDir()), imgName);
                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));
                        return file.getAbsolutePath();
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        JSONObject resParams = new JSONObject();
                        resParams.put("path", s);
                        callback.onResult(resParams);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // The stack trace is printed only in debug builds; the callback gets the
                        // message either way.
                        if (DYEnvConfig.isDebug) {
                            throwable.printStackTrace();
                        }
                        //保存图片失败
                        callback.onError(DYBridgeCallback.ERROR_UNKNOWN, throwable.getMessage());
                    }
                });

    }
}
