package com.evmeto.sdk.share.listener;

import com.evmeto.sdk.share.model.DYShareTypeBean;

/**
 * A platform row of the share dialog was clicked.
 */
public interface OnShareItemClickListener {
    void onShareItemClick(DYShareTypeBean bean);
}
