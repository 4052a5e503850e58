// Stands in for the Tencent IM SDK (com.tencent.imsdk 4.x, not served): a small working
// replacement that delivers messages between users through the server replacement (ImEndpoints).
package com.tencent.imsdk;

/** The app's IM application id. */
public class TIMSdkConfig {
    private final int sdkAppId;

    public TIMSdkConfig(int sdkAppId) {
        this.sdkAppId = sdkAppId;
    }

    public int getSdkAppId() {
        return sdkAppId;
    }
}
