/*
 * Serializable image entry with URL, size, dimensions and extension as strings. Its getters return
 * either the raw URL or an OSS thumbnail URL.
 */
package com.dranorex.api.group.bean;

import android.text.TextUtils;

import com.evmeto.tribe.lib.util.OssImageUtils;

import java.io.Serializable;

public class ImageBean implements Serializable{
    public String imgUrl;
    public String size;
    public String width;
    public String height;
    public String ext;
    public String imgType;//图片类型 0大图 1小图

    /**
     * GIFs keep their raw URL so animation is not lost. The ext check is exact and case-sensitive,
     * so "GIF" or a null ext goes through the thumbnail helper.
     */
    public String getOss360ImgUrl() {
        return TextUtils.equals("gif", ext) ? imgUrl : OssImageUtils.addOssThumbnail360(imgUrl);
    }

    /**
     * Same rule for the 1080 variant.
     */
    public String getOss1080ImgUrl() {
        return TextUtils.equals("gif", ext) ? imgUrl : OssImageUtils.addOssThumbnail1080(imgUrl);
    }

    @Override
    public String toString() {
        return "ImageBean{" +
                "imgUrl='" + imgUrl + '\'' +
                ", size='" + size + '\'' +
                ", width='" + width + '\'' +
                ", height='" + height + '\'' +
                ", ext='" + ext + '\'' +
                ", imgType='" + imgType + '\'' +
                '}';
    }
}
