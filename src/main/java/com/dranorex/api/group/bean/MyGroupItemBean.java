/*
 * Serializable, fastjson-mapped group record used in group lists such as GroupInfoListBean. It
 * carries the same string fields as GroupItemBean plus the group-owner name and experience values.
 * The plain checked field is local UI state for the group-picker screen.
 */
package com.dranorex.api.group.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.evmeto.lib.utils.DYStrUtils;

import java.io.Serializable;

public class MyGroupItemBean implements Serializable {

    /**
     * gid : 1
     * name : 部落名称
     * desc : 部落描述
     * cover : 默认封面
     * bg : 部落背景
     * mname : 管理员名字
     * cname : 群主名字
     * owner : 群主UID
     * ctime : 创建时间
     * utime : 更新时间
     * num : 部落人数
     * chatId : 跟部落聊天关联的group id
     * level : 部落等级
     * bgMaskStart : 顶部渐变开始色
     * bgMaskEnd : 顶部渐变结束色
     * msgCount : 消息数量
     * groupJoined : 是否已加入 true:表示已经加入 false:表示未加入
     * exp:部落经验值
     * levelExp:当前部落等级经验值
     */
    @JSONField(name = "gid")
    public String gid;
    @JSONField(name = "name")
    public String name;
    @JSONField(name = "desc")
    public String desc;
    @JSONField(name = "cover")
    public String cover;
    @JSONField(name = "bg")
    public String bg;
    @JSONField(name = "mname")
    public String mname;
    /**
     * Present only in this class; GroupItemBean has no cname field.
     */
    @JSONField(name = "cname")
    public String cname;
    @JSONField(name = "owner")
    public String owner;
    @JSONField(name = "ctime")
    public String ctime;
    @JSONField(name = "utime")
    public String utime;
    @JSONField(name = "num")
    public String num;
    @JSONField(name = "chatId")
    public String chatId;
    @JSONField(name = "level")
    public String level;
    @JSONField(name = "bgMaskStart")
    public String bgMaskStart;
    @JSONField(name = "bgMaskEnd")
    public String bgMaskEnd;
    @JSONField(name = "msgCount")
    public String msgCount;
    @JSONField(name = "groupJoined")
    public String groupJoined;
    /**
     * Experience values stay strings, so callers must parse them before comparing against
     * levelExp.
     */
    @JSONField(name = "exp")
    public String exp;
    @JSONField(name = "levelExp")
    public String levelExp;
    //选择部落页面用
    public boolean checked;

    /**
     * Same rule as GroupItemBean.isGroupJoined: the value counts as joined only if it equals
     * "true" exactly, or equals it after trimming once DYStrUtils.isBlankOrNullMatch has let it
     * pass. "True" with a capital letter gives false.
     */
    public boolean isGroupJoined() {
        return "true".equals(groupJoined) || (!DYStrUtils.isBlankOrNullMatch(groupJoined) && "true".equals(groupJoined.trim()));
    }

    /**
     * Lists checked first, then every mapped field, so the picker state shows up beside the server
     * data in logs.
     */
    @Override
    public String toString() {
        return "MyGroupItemBean{" +
                "checked=" + checked +
                ", gid='" + gid + '\'' +
                ", name='" + name + '\'' +
                ", desc='" + desc + '\'' +
                ", cover='" + cover + '\'' +
                ", bg='" + bg + '\'' +
                ", mname='" + mname + '\'' +
                ", cname='" + cname + '\'' +
                ", owner='" + owner + '\'' +
                ", ctime='" + ctime + '\'' +
                ", utime='" + utime + '\'' +
                ", num='" + num + '\'' +
                ", chatId='" + chatId + '\'' +
                ", level='" + level + '\'' +
                ", bgMaskStart='" + bgMaskStart + '\'' +
                ", bgMaskEnd='" + bgMaskEnd + '\'' +
                ", msgCount='" + msgCount + '\'' +
                ", groupJoined='" + groupJoined + '\'' +
                ", exp='" + exp + '\'' +
                ", levelExp='" + levelExp + '\'' +
                '}';
    }
}
