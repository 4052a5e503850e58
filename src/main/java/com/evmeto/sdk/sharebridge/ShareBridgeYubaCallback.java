/*
 * Receives a status code, with or without a message, from a Yuba request.
 */
package com.evmeto.sdk.sharebridge;

public interface ShareBridgeYubaCallback {
    void onStatus(int statusCode);
    void onStatusMessage(int statusCode, String message);
}
