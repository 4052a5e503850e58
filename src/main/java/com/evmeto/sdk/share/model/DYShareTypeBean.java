/*
 * Holds one share-panel entry: the target type, its display title, an icon drawable id and a kind
 * flag, KIND_NORMAL or KIND_EXTRA.
 */
package com.evmeto.sdk.share.model;

/**
 * 分享类型
 */
public class DYShareTypeBean {

    public static final int KIND_NORMAL = 0;//普通
    public static final int KIND_EXTRA =  1;

    public DYShareType shareType;

    public String title;

    public int iconRes;

    public int kind;

    public DYShareTypeBean(DYShareType shareType, String title, int iconRes, int kind) {
        this.shareType = shareType;
        this.title = title;
        this.iconRes = iconRes;
        this.kind = kind;
    }

}
