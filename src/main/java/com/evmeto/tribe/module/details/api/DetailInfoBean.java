/*
 * Holds one content item as the detail endpoint returns it, with fastjson mapping each JSON key
 * onto the public field of the same name. The contentType string decides which detail page
 * applies. The instance isImage and isVideo checks compare it with the two constants. The static
 * pair lets callers classify a raw type string before any bean exists.
 */
package com.evmeto.tribe.module.details.api;

import com.alibaba.fastjson.annotation.JSONField;
import com.dranorex.api.group.bean.ArticalInfoBean;
import com.dranorex.api.group.bean.OwnerInfoBean;
import com.dranorex.api.group.bean.RecommendBean;
import com.dranorex.api.group.bean.VideoInfoBean;

import java.io.Serializable;

/**
 * 详情接口返回的内容信息
 */
public class DetailInfoBean implements Serializable{

    /**
     * Type codes are compared as text: "1" marks an image post and "2" a video post. Any other
     * value, null included, matches neither.
     */
    public static final String CONTENT_TYPE_IMAGE = "1";
    public static final String CONTENT_TYPE_VIDEO = "2";
    // 内容类型 视频 or 图片
    @JSONField (name = "contentType")
    public String contentType;
    // 内容id
    @JSONField (name = "contentId")
    public String contentId;
    // 审核状态
    @JSONField (name = "status")
    public String status;
    // 创建时间
    @JSONField (name = "ctime")
    public String ctime;
    // 更新时间
    @JSONField (name = "utime")
    public String utime;
    // 笔记属性
    @JSONField (name = "articleInfo")
    public ArticalInfoBean articleInfo;
    // 创建内容的组信息
    @JSONField (name = "groupInfo")
    public DetailInfoGroupBean groupInfo;
    // 创建内容的用户信息
    @JSONField (name = "ownerInfo")
    public OwnerInfoBean ownerInfo;
    // 视频信息
    @JSONField (name = "videoInfo")
    public VideoInfoBean videoInfo;
    // 推荐信息
    @JSONField (name = "recommendInfo")
    public RecommendBean recommendInfo;

    // 当前用户是否已经收藏
    @JSONField (name = "isCollected")
    public boolean isCollected;

    // 基础定位id
    @JSONField (name = "geospatial")
    public String geospatial;

    // 真实位置
    @JSONField (name = "geoName")
    public String geoName;

    /**
     * Calling equals on the constant keeps a null contentType from throwing, so both checks simply
     * yield false.
     */
    public boolean isImage() {
        return CONTENT_TYPE_IMAGE.equals(contentType);
    }

    public boolean isVideo() {
        return CONTENT_TYPE_VIDEO.equals(contentType);
    }

    public static boolean isImage(String contentType) {
        return CONTENT_TYPE_IMAGE.equals(contentType);
    }

    public static boolean isVideo(String contentType) {
        return CONTENT_TYPE_VIDEO.equals(contentType);
    }


    /**
     * Leaves out isCollected, geospatial and geoName, so logged output does not show them.
     */
    @Override
    public String toString() {
        return "DetailInfoBean{" +
                "contentType='" + contentType + '\'' +
                ", contentId='" + contentId + '\'' +
                ", status='" + status + '\'' +
                ", ctime='" + ctime + '\'' +
                ", utime='" + utime + '\'' +
                ", articleInfo=" + articleInfo +
                ", groupInfo=" + groupInfo +
                ", ownerInfo=" + ownerInfo +
                ", videoInfo=" + videoInfo +
                ", recommendInfo=" + recommendInfo +
                '}';
    }
}
