/*
 * The recommended article or video on a recommend row. Its video fields feed the detail page
 * opened on click.
 */
package com.dalroro.tribe.group.like.info;

import java.io.Serializable;

/**
 * 推荐信息类
 */
public class RecommendInfo implements Serializable{
    public String recommendNum;
    public boolean isVideo;
    public String image;
    public String title;
    public String streamUrl;
    public String vid;
    public String firstFrame;
}
