/*
 * Serializable video payload with metadata and stream fields as strings and cover images as
 * ImageBean. The ImageBean covers give access to its thumbnail getters.
 */
package com.dranorex.api.group.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class VideoInfoBean implements Serializable{
    /**
     * fid : 视频fid信息
     * title : 视频标题
     * content : 视频简介
     * duration : 视频长度
     * viewNum : 播放次数
     * streamExpire : 播放地址有效时间:
     * streamUrl : 播放地址
     * streamSize : 可用的播放清晰度及分辨率： 1:270P;2:540P;3:720P
     * cover：静态图片cover
     * coverGif：动态图片cover
     */
    public String fid;
    public String title;
    public String content;
    public String showType;
    public String duration;
    public String viewNum;
    public String streamExpire;
    public String streamUrl;
    public String streamSize;
    /**
     * As an ImageBean, cover can supply getOss360ImgUrl, which returns the raw URL unchanged for
     * GIFs.
     */
    public ImageBean cover;
    public ImageBean coverGif;
    /**
     * The JSON key is all lower case, so the explicit name is needed to fill the camel-case field.
     */
    @JSONField(name = "firstframe")
    public String firstFrame;


    /**
     * Leaves out coverGif and firstFrame, and prints cover through ImageBean.toString inside
     * quotes.
     */
    @Override
    public String toString() {
        return "VideoInfoBean{" +
                "fid='" + fid + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", showType='" + showType + '\'' +
                ", cover='" + cover + '\'' +
                ", duration='" + duration + '\'' +
                ", viewNum='" + viewNum + '\'' +
                ", streamExpire='" + streamExpire + '\'' +
                ", streamUrl='" + streamUrl + '\'' +
                ", streamSize='" + streamSize + '\'' +
                '}';
    }
}
