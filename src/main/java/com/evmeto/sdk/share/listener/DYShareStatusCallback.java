package com.evmeto.sdk.share.listener;

import com.evmeto.sdk.share.model.DYShareType;

/**
 * Progress of a share sent to an outside platform.
 */
public interface DYShareStatusCallback {
    void onShareStart(DYShareType type);

    void onShareSuccess(DYShareType type);

    void onShareFailed(DYShareType type, String message);
}
