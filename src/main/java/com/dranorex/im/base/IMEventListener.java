package com.dranorex.im.base;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMGroupTipsElem;
import com.tencent.imsdk.TIMMessage;

import java.util.List;

/**
 * IM events handed out by {@link com.dranorex.im.IMKit#addIMEventListener}; override what is
 * needed. Called on the main thread.
 */
public abstract class IMEventListener {

    public void onForceOffline() {
    }

    public void onUserSigExpired() {
    }

    public void onConnected() {
    }

    public void onDisconnected(int code, String desc) {
    }

    public void onWifiNeedAuth(String name) {
    }

    /**
     * Messages other users just sent to the logged-in user or to a group of theirs.
     */
    public void onNewMessages(List<TIMMessage> msgs) {
    }

    public void onRefreshConversation(List<TIMConversation> conversations) {
    }

    /**
     * A group event, such as a member joining, that arrived among the new messages.
     */
    public void onGroupTipsEvent(TIMGroupTipsElem elem) {
    }
}
