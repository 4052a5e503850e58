/*
 * Carries the recGroupList and myGroupList returned by getMyGroups and nested in RecommendBean;
 * both hold GroupItemBean, the type the two group adapters bind.
 */
package com.dranorex.module.home.recommend.bean;

import com.dranorex.api.group.bean.GroupItemBean;

import java.io.Serializable;
import java.util.List;

public class GroupListBean implements Serializable {
    public List<GroupItemBean> recGroupList;
    public List<GroupItemBean> myGroupList;


    @Override
    public String toString() {
        return "GroupListBean{" +
                "recGroupList=" + recGroupList +
                ", myGroupList=" + myGroupList +
                '}';
    }
}
