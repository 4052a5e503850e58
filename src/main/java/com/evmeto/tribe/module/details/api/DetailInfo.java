package com.evmeto.tribe.module.details.api;

import java.io.Serializable;

/**
 * 跳转详情页的信息封装实体类
 */
public class DetailInfo implements Serializable{
    // 封面
    public String cover;
    // 视频id
    public String vid;
    // 流地址
    public String streamUrl;
    // 内容id
    public String contentId;
    // 内容类型 视频 or 图片
    public String contentType;
    // 是否是无缝切换的
    public boolean isSeamlessSwitchBack;
}
