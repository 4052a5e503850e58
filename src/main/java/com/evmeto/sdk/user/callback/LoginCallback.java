/*
 * Listener reporting login success, or failure with an error code and message.
 */
package com.evmeto.sdk.user.callback;

public interface LoginCallback {

    void onLoginSuccess();

    void onLoginFail(int errorCode, String message);
}
