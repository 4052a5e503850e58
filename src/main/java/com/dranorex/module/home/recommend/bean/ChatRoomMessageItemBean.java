/*
 * One chat message: fromIonic as given plus its list of ChatSections, which toString prints
 * through each section's toString.
 */
package com.dranorex.module.home.recommend.bean;

import java.io.Serializable;
import java.util.List;

public class ChatRoomMessageItemBean implements Serializable {
    public String fromIonic;
    public List<ChatSections> sections;

    @Override
    public String toString() {
        return "ChatRoomMessageItemBean{" +
                "fromIonic='" + fromIonic + '\'' +
                ", sections=" + sections +
                '}';
    }
}
