/*
 * Host hooks: told which share target was chosen, and asked to make a Yuba request for a URL, with
 * results reported through ShareBridgeYubaCallback.
 */
package com.evmeto.sdk.sharebridge;

import com.evmeto.sdk.share.model.DYShareType;

public interface ShareBridgeCallback {
    public void onShare(DYShareType type);

    void requestYuba(String url,  ShareBridgeYubaCallback callback);
}
