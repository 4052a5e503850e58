/*
 * Notified when a refresh starts or stops, through one boolean flag.
 */
package com.evmeto.commentbridge.callback;

public interface IRefreshListener {

    public void onRefresh(boolean isRefreshing);
}
