/*
 * Describes one image of a post, keeping size, width and height as the strings parsed from JSON.
 * It builds display URLs at two sizes from imgUrl.
 */
package com.evmeto.tribe.module.details.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.evmeto.tribe.lib.util.OssImageUtils;

import java.io.Serializable;

public class DetailImageBean implements Serializable {

    // 图片的Url
    @JSONField (name = "imgUrl")
    public String imgUrl;
    // 图片大小
    @JSONField (name = "size")
    public String size;
    // 图片宽
    @JSONField (name = "width")
    public String width;
    // 图片高
    @JSONField (name = "height")
    public String height;
    // 图片扩展名
    @JSONField (name = "ext")
    public String ext;
    // 图片类型
    @JSONField (name = "imgType")
    public String imgType;

    /**
     * A gif is returned unchanged and is never passed to the thumbnail helper. The match is exact
     * and case-sensitive: ext "GIF" takes the helper path, and a null ext never equals "gif".
     */
    public String getOss360ImgUrl() {
        return TextUtils.equals("gif", ext) ? imgUrl : OssImageUtils.addOssThumbnail360(imgUrl);
    }

    /**
     * Follows the same gif rule as the 360 variant, but uses the 1080 helper.
     */
    public String getOss1080ImgUrl() {
        return TextUtils.equals("gif", ext) ? imgUrl : OssImageUtils.addOssThumbnail1080(imgUrl);
    }

    @Override
    public String toString() {
        return "DetailImageBean{" +
                "imgUrl='" + imgUrl + '\'' +
                ", size='" + size + '\'' +
                ", width='" + width + '\'' +
                ", height='" + height + '\'' +
                ", ext='" + ext + '\'' +
                ", imgType='" + imgType + '\'' +
                '}';
    }
}
