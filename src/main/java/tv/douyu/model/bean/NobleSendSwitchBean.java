package tv.douyu.model.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class NobleSendSwitchBean implements Serializable {

    /**
     * 禁止押金需要贵族发言,游戏结束前允许发言
     * op: 开关 E表示禁止押金需要贵族发言,C游戏结束前允许发言, O禁止发言
     * bl: 屏蔽名单 列出被屏蔽的贵族等级
     * wl: 白名单 列出允许发言的贵族等级
     */
    @JSONField(name = "op")
    public String op;

    /**
     * The annotation names match the fields, so renaming a field keeps the JSON keys unchanged.
     */
    @JSONField(name = "bl")
    public String[] bl;

    @JSONField(name = "wl")
    public String[] wl;

}
