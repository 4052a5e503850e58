package com.evmeto.comment.data.http.retrofit;

import com.evmeto.comment.bean.ApiPBProto;
import com.evmeto.comment.module.ErrorHelper;
import com.google.protobuf.ByteString;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Unwraps the CommonRsp envelope: status 200 hands its data on, any other status, an HTTP error or
 * a failed call reports a code and message (and lets ErrorHelper show it).
 */
public abstract class CommonCallback<T> implements Callback<T> {

    public abstract void onSuccess(ByteString data);

    public abstract void onFailure(int code, String msg);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        T body = response.body();
        if (!response.isSuccessful() || !(body instanceof ApiPBProto.CommonRsp)) {
            fail(response.code(), response.message());
            return;
        }
        ApiPBProto.CommonRsp rsp = (ApiPBProto.CommonRsp) body;
        if (rsp.getStatusCode() == ErrorHelper.SUCCESS_CODE) {
            onSuccess(rsp.getData());
        } else {
            fail(rsp.getStatusCode(), rsp.getMsg());
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        fail(ErrorHelper.NETWORK_ERROR_CODE, String.valueOf(t.getMessage()));
    }

    private void fail(int code, String msg) {
        ErrorHelper.getInstance().showError(code, msg);
        onFailure(code, msg);
    }
}
