/*
 * Reports whether sending one packet succeeded or failed.
 */
package com.evmeto.sdk.ws;

import com.evmeto.sdk.net.exceptions.RequestException;

public interface onRequestCallback {
    void onSuccess();
    void onFailure(RequestException e);
}
