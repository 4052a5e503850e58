/*
 * Serializable group record whose fields are all strings, including the joined flag. Helper
 * getters turn the flag into a boolean and turn the cover and icon URLs into 360 thumbnail URLs
 * through OssImageUtils.
 */
package com.dranorex.api.group.bean;

import com.evmeto.lib.utils.DYStrUtils;
import com.evmeto.tribe.lib.util.OssImageUtils;

import java.io.Serializable;

public class GroupItemBean implements Serializable {
    public String gid;
    public String name;
    public String desc;
    public String cover;
    public String bg;
    public String mname;
    public String owner;
    public String ctime;
    public String utime;
    public String num;
    public String chatId;
    public String bgMaskStart;
    public String bgMaskEnd;
    public String level;
    public String msgCount;
    public String groupJoined;
    public String bgIcon;

    /**
     * Case-sensitive: "TRUE" gives false. A padded value reaches the trimmed comparison only after
     * DYStrUtils.isBlankOrNullMatch lets it pass.
     */
    public boolean isGroupJoined() {
        return "true".equals(groupJoined) || (!DYStrUtils.isBlankOrNullMatch(groupJoined) && "true".equals(groupJoined.trim()));
    }

    /**
     * Passes bgIcon as-is to OssImageUtils.addOssThumbnail360 and returns its result.
     */
    public String getOss360BgIcon(){
        return OssImageUtils.addOssThumbnail360(bgIcon);
    }

    /**
     * Same thumbnail conversion for cover.
     */
    public String getOss360Cover(){
        return OssImageUtils.addOssThumbnail360(cover);
    }

    /**
     * Prints fields only up to chatId; the mask colours, level, msgCount, groupJoined and bgIcon
     * are left out.
     */
    @Override
    public String toString() {
        return "GroupItemBean{" +
                "gid='" + gid + '\'' +
                ", name='" + name + '\'' +
                ", desc='" + desc + '\'' +
                ", cover='" + cover + '\'' +
                ", bg='" + bg + '\'' +
                ", mname='" + mname + '\'' +
                ", owner='" + owner + '\'' +
                ", ctime='" + ctime + '\'' +
                ", utime='" + utime + '\'' +
                ", num='" + num + '\'' +
                ", chatId='" + chatId + '\'' +
                '}';
    }

}
