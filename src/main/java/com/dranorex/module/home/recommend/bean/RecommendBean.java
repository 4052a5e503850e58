/*
 * Full getRecommend response: group lists, chat room recommendation and feed content list.
 * toString concatenates the nested beans' toString output, so one call prints the whole tree.
 */
package com.dranorex.module.home.recommend.bean;

import com.dranorex.api.group.bean.GroupFeedBean;

import java.io.Serializable;
import java.util.List;

public class RecommendBean implements Serializable {
    public GroupListBean groupList;
    public ChatRoomItemBean chatRecRes;
    public List<GroupFeedBean> contentList;

    @Override
    public String toString() {
        return "RecommendBean{" +
                "groupList=" + groupList +
                ", chatRecRes=" + chatRecRes +
                ", contentList=" + contentList +
                '}';
    }
}
