/*
 * Generic callback that delivers either a typed result or an error code with its message.
 */
package com.dranorex.api.group.interfaces;

public interface Callback<T> {
    void onSuccess(T data);

    void onFail(int errorCode, String errorMsg);
}
