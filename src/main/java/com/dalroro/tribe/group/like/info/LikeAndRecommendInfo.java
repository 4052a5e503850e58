/*
 * One list row, filled by BeanToInfoAdapter and bound by LikeAndRecommendAdapter. Which of
 * commentInfo and recommendInfo is non-null picks the row's layout.
 */
package com.dalroro.tribe.group.like.info;

import java.io.Serializable;

/**
 * 点赞与推荐页面信息类
 */
public class LikeAndRecommendInfo implements Serializable{
    public boolean alreadyRead;
    public String headUrl;
    public String name;
    public long time;
    /**
     * Values 0 to 3 select which follow label the row shows.
     */
    public int relationship;
    public String groupName;
    public CommentInfo commentInfo;
    public RecommendInfo recommendInfo;
    public String userId;
    public String gid;
    public String contentId;
    public String contentType;
}
