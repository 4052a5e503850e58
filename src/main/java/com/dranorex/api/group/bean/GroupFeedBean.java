/*
 * Serializable feed card model that IModuleGroup.bindFeedViews renders. It pairs content type, id
 * and status codes with group, owner, article, video, recommendation and hot-comment sub-objects.
 * Which of articleInfo or videoInfo holds data depends on contentType.
 */
package com.dranorex.api.group.bean;

import java.io.Serializable;

public class GroupFeedBean implements Serializable {

    public String contentType;//内容类型：1：文章，2：视频
    public String contentId;//如果是文章，代表文章id
    public String status;//数据状态：0，删除；1，新增；2，编辑+´3：屏蔽
    public String ctime;
    public String utime;

    public GroupItemBean groupInfo;
    public OwnerInfoBean ownerInfo;
    public ArticalInfoBean articleInfo;//内容信息，type为1时有值
    public VideoInfoBean videoInfo;//视频信息，type为2时有值
    public RecommendBean recommendInfo;
    public String shareNum;
    public String isTop;
    public String recReason;
    public HotCommentBean hotComment;//评论
    public String feedstreamId;


    /**
     * Prints videoInfo and recommendInfo inside quotes and leaves out hotComment and feedstreamId.
     */
    @Override
    public String toString() {
        return "GroupFeedBean{" +
                "contentType='" + contentType + '\'' +
                ", contentId='" + contentId + '\'' +
                ", status='" + status + '\'' +
                ", ctime='" + ctime + '\'' +
                ", utime='" + utime + '\'' +
                ", groupInfo=" + groupInfo +
                ", ownerInfo=" + ownerInfo +
                ", articleInfo=" + articleInfo +
                ", videoInfo='" + videoInfo + '\'' +
                ", recommendInfo='" + recommendInfo + '\'' +
                ", shareNum='" + shareNum + '\'' +
                ", isTop='" + isTop + '\'' +
                ", recReason='" + recReason + '\'' +
                '}';
    }
}
