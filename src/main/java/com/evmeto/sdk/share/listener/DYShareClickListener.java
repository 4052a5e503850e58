package com.evmeto.sdk.share.listener;

import com.evmeto.sdk.share.model.DYShareType;

/**
 * Told which platform the user picked in the share dialog.
 */
public interface DYShareClickListener {
    void onShareClick(DYShareType shareType);
}
