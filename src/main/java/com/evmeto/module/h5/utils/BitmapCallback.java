/*
 * Turns a Retrofit callback for a raw response body into two outcomes, a decoded Bitmap or a
 * failure. A network failure, data that won't decode, and any exception while decoding, such as a
 * null body, all end in onLoadFailed.
 */
package com.evmeto.module.h5.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BitmapCallback implements Callback<ResponseBody> {
    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
            // decodeStream returns null instead of throwing when the data is not an image, so the
            // null check below is needed.
            Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
            if (bitmap != null) {
                onBitmapLoaded(bitmap);
            } else {
                onLoadFailed();
            }
        } catch (Exception e) {
            onLoadFailed();
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        onLoadFailed();
    }

    /**
     * 加载失败
     */
    public abstract void onLoadFailed();

    /**
     * 加载完成
     */
    public abstract void onBitmapLoaded(Bitmap bitmap);
}
