/*
 * Serializable article payload holding a title, body text, display type, an image list and a view
 * count, all kept as strings apart from the images. toString prints every field.
 */
package com.dranorex.api.group.bean;

import java.io.Serializable;
import java.util.List;

public class ArticalInfoBean implements Serializable{
    public String title;
    public String content;
    public String showType;
    public List<ImageBean> imgVos;//数据会有多个，1:1文章,取第一个，3，4 文章，2大图模式，取第一个
    public String viewNum;

    @Override
    public String toString() {
        return "ArticalInfoBean{" +
                "title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", showType='" + showType + '\'' +
                ", imgVos=" + imgVos +
                ", viewNum='" + viewNum + '\'' +
                '}';
    }
}
