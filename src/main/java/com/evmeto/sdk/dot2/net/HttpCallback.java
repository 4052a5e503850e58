package com.evmeto.sdk.dot2.net;

/**
 * Result of one DotHttpUtils request, called on OkHttp's thread.
 */
public interface HttpCallback {

    /**
     * @param result the response body of a 2xx answer
     */
    void onSuccess(String result);

    /**
     * @param code the HTTP status, or -1 when no answer came
     */
    void onFailure(int code, String msg);
}
