/*
 * Singleton, created eagerly, that holds the most recent DetailInfoBean. ShareBridge.shareFromJson
 * overwrites it on every call, so readers get whatever was stored last.
 */
package com.evmeto.sdk.sharebridge;

import com.evmeto.tribe.module.details.api.DetailInfoBean;

public class ShareInfoManager {
    private final static ShareInfoManager instance = new ShareInfoManager();
    private ShareInfoManager() {

    }

    public static ShareInfoManager getInstance() {
        return instance;
    }

    private DetailInfoBean detailInfo;

    public void setDetailInfo(DetailInfoBean detail) {
        detailInfo = detail;
    }

    public DetailInfoBean getDetailInfo() {
        return detailInfo;
    }
}
