package com.dranorex.api.group.bean;

import java.io.Serializable;

/**
 * Attached to GroupFeedBean. enableHot decides whether content is shown.
 */
public class HotCommentBean implements Serializable {

    public String content;//评论热贴内容
    public String uid ;// 用户id
    public String nickname;// 昵称
    public String userLevel;// 用户等级
    public String enableHot;// 是否展示热帖 0 ,不显示，1 显示
}
