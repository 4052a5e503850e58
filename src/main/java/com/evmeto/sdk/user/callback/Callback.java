/*
 * Generic listener: onSuccess delivers the T result, onFail a code and message.
 */
package com.evmeto.sdk.user.callback;

public interface Callback<T> {
    void onSuccess(T data);
    void onFail(int errorCode,String message);
}
