/*
 * Receives the outcome of a publish attempt as one status string.
 */
package com.evmeto.commentbridge.callback;

public interface IPublisherCallBack {

    public void onResult(String status);
}
