package com.evmeto.sdk.share.listener;

/**
 * Told when the share dialog closes.
 */
public interface DYShareDialogDismissListener {
    void onShareDialogDismiss();
}
