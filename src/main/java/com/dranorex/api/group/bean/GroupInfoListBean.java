/*
 * Paged group list response: total counts all groups on the server, while groupInfoList holds only
 * the current page.
 */
package com.dranorex.api.group.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class GroupInfoListBean implements Serializable {

    /**
     * total : 90
     * groupInfoList : [{"gid":15,"name":"二次元萌妹"},{"gid":16,"name":"二次元萌妹"},{"gid":17,"name":"二次元萌妹"},{"gid":18,"name":"二次元萌妹"},{"gid":19,"name":"二次元萌妹"},{"gid":20,"name":"二次元萌妹"},{"gid":21,"name":"二次元萌妹"},{"gid":22,"name":"二次元萌妹"},{"gid":23,"name":"二次元萌妹"},{"gid":24,"name":"二次元萌妹"}]
     */
    @JSONField(name = "total")
    public int total;
    /**
     * Entries are MyGroupItemBean, so each item keeps the checked flag and the experience fields.
     */
    @JSONField(name = "groupInfoList")
    public List<MyGroupItemBean> groupInfoList;

}
