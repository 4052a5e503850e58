/*
 * Holds a room's stream sources, a type flag and a vertical flag, each mapped to the JSON key
 * named in its fastjson annotation; roomType defaults to "0".
 */
package com.evmeto.api.push.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class PushRoomInfoBean implements Serializable {
    /**
     * 竖屏
     */
    public static final String KEY_VERTICAL = "1";
    @JSONField(name = "room_src")
    public String roomSrc;

    @JSONField(name = "nrt")
    public String roomType = "0";

    @JSONField(name = "vertical_src")
    public String verticalSrc;

    @JSONField(name = "is_vertical")
    public String isVertical;
}
