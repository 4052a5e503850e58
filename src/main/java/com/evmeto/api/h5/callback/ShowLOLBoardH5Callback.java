/*
 * Single-method callback whose one hook, onShow(), carries the notification.
 */
package com.evmeto.api.h5.callback;

public interface ShowLOLBoardH5Callback {
    void onShow();
}
