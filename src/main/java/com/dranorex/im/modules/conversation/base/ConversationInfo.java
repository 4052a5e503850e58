package com.dranorex.im.modules.conversation.base;

import java.io.Serializable;

/**
 * One entry of a conversation list: the peer or group id, its title, whether it is a group and
 * whether the peer is a friend.
 */
public class ConversationInfo implements Serializable {

    private String id;
    private String title;
    private boolean group;
    private boolean friend;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isGroup() {
        return group;
    }

    public boolean isFriend() {
        return friend;
    }
}
