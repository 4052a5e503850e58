/*
 * Serializable entry in a user's home timeline, pairing timeline ids and an event type with the
 * feed content it refers to.
 */
package com.dranorex.api.group.bean;

import java.io.Serializable;

/**
 * Desc: 个人主页发的内容类
 */
public class UpOwnerHomeNewsBean implements Serializable{
    public String sequenceId;//时间线流水号获取上拉记录用
    public String timestamp;//当前时间戳
    public String timelineId;//时间线流水号获取上拉记录用
    public String userEvent;//动态类型:2:分享，3:评论，4:关注
    public GroupFeedBean contentInfo;//内容对象，不同的动态对象不一样，需要强转类型
}
