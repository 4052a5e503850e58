package com.evmeto.sdk.net.callback;

import com.evmeto.sdk.net.business.DyNetworkBusinessManager;
import com.evmeto.sdk.net.exceptions.ServerException;
import com.evmeto.sdk.net.exceptions.TransformException;

import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit2.HttpException;

import rx.Subscriber;

/**
 * Subscriber for net SDK requests that reports failures as a code and message:
 * ServerException keeps the server's code and msg, an HTTP error status is its own code, and
 * local failures get negative codes (-2 no network, -3 timeout, -4 unreadable response, -1
 * anything else). An HTTP 401 also asks the app to refresh its token.
 */
public abstract class APISubscriber<T> extends Subscriber<T> {

    private static final int CODE_UNKNOWN = -1;
    private static final int CODE_NETWORK = -2;
    private static final int CODE_TIMEOUT = -3;
    private static final int CODE_TRANSFORM = -4;

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof ServerException) {
            onError(((ServerException) e).getCode(), e.getMessage(), e);
        } else if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            if (httpException.code() == 401) {
                DyNetworkBusinessManager.UpdateTokenCallback callback = DyNetworkBusinessManager.getUpdateTokenCallback();
                if (callback != null) {
                    callback.onRefreshToken();
                }
            }
            onError(httpException.code(), httpException.message(), e);
        } else if (e instanceof SocketTimeoutException) {
            onError(CODE_TIMEOUT, "网络请求超时", e);
        } else if (e instanceof IOException) {
            onError(CODE_NETWORK, "网络连接失败", e);
        } else if (e instanceof TransformException) {
            onError(CODE_TRANSFORM, "数据解析失败", e);
        } else {
            onError(CODE_UNKNOWN, e.getMessage(), e);
        }
    }

    /**
     * Called once per failed request with the code and message described above; t is the
     * original error.
     */
    protected abstract void onError(int code, String msg, Throwable t);

    /**
     * Whether the subscriber serves the anchor (streamer) side. The base class returns false.
     */
    protected boolean isAnchor() {
        return false;
    }
}
