/*
 * Shared-post item, registered under kind "share" in CustomContentDecodeUtil, carrying owner,
 * group, sender details, text, a cover, an image list and video content.
 */
package com.evmeto.tribe.chatroom.bean;

import java.io.Serializable;
import java.util.List;

public class ChatMsgShareBean extends ChatMsgBaseBean {
    public static final String TYPE_VIDEO = "2";
    public static final String TYPE_PIC = "1";
    /**
     * Shadows the inherited int type: this String field, for which TYPE_PIC and TYPE_VIDEO are
     * declared, is separate from the base field, which holds TYPE_SHARE.
     */
    public String type;
    public Owner owner;
    public Group group;
    public String senderAvatar;
    public String senderId;
    public String senderNickname;
    public String contentId;
    public String title;
    public String cover;
    public String content;
    public List<ImgContent> img;
    public VodContent vod;
    public boolean self;

    public ChatMsgShareBean() {
        // super is required because the bare name would resolve to the String field declared
        // above.
        super.type = ChatMsgBaseBean.TYPE_SHARE;
    }

    public String getCover() {
        return cover;
    }

    /**
     * Returns title, not content.
     */
    public String getDesc() {
        return title;
    }


    public static class Owner implements Serializable{
        public String nick;
        public String avatar;
        public String ownerId;
    }

    public static class Group implements Serializable {
        public String groupId;
        public String name;
    }

    public static class VodContent implements Serializable{
        public String fid;
        public String cover;
        public String url;
        public String firstFrame;
    }

    public static class ImgContent implements Serializable{
        public String ext;
        public String url;
    }
}
