/*
 * Serializable record for one feed item, linking group, owner, video, recommendation and article
 * sub-objects to ids, timestamps and location fields. Here hotComment is a plain string, unlike
 * the HotCommentBean in GroupFeedBean.
 */
package com.dranorex.api.group.bean;

import java.io.Serializable;

/**
 * Desc: feed单条数据对象
 */
public class ContentInfoBean implements Serializable {
    public String feedstreamId;
    public String ctime;
    public String utime;
    public String isTop;
    public String shareNum;
    public String recReason;
    public String contentId;//如果是文章，代表文章id
    public String gid;
    public String contentType;//内容类型：1：文章，2：视频
    public GroupItemBean groupInfo;
    public OwnerInfoBean ownerInfo;
    public VideoInfoBean videoInfo;//视频信息，type为2时有值
    public RecommendBean recommendInfo;
    public ArticalInfoBean articleInfo;//内容信息，type为1时有值
    public String hotComment;//评论
    public String propertyType;
    public String geoName ;
    public String geospatial ;
}
