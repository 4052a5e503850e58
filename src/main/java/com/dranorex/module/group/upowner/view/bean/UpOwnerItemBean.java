package com.dranorex.module.group.upowner.view.bean;

import com.dranorex.api.group.bean.VideoInfoBean;

import java.io.Serializable;
import java.util.List;

/**
 * One row of the user page feed: type 1 released article, 2 released video, 3 recommend.
 */
public class UpOwnerItemBean implements Serializable {
    public int type;
    public long time;
    public String title;
    public VideoInfoBean videoInfoBean;
    public List<ImageInfoBean> imageInfoBeanList;
    public int recommendNum;
    public String groupName;
    public String gid;
    public String detailId;
    public String detailType;
}
