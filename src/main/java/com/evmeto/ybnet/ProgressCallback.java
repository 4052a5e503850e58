package com.evmeto.ybnet;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A Retrofit callback split into success (the body of a 2xx answer), failure (HTTP code and
 * message, -1 for a failed call) and download progress (fed by BaseRetrofit.createProgressRetrofit).
 */
public abstract class ProgressCallback<T> implements Callback<T> {

    public abstract void onSuccess(T body);

    public abstract void onFailure(int code, String msg);

    public abstract void onProgress(long current, long total, double progress);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful() && response.body() != null) {
            onSuccess(response.body());
        } else {
            onFailure(response.code(), response.message());
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onFailure(-1, t.getMessage());
    }
}
