package com.dranorex.im.base;

import com.tencent.imsdk.TIMMessage;

import java.util.List;

/**
 * IM events handed out by {@link com.dranorex.im.IMKit#addIMEventListener}; override what is
 * needed. Called on the main thread.
 */
public abstract class IMEventListener {

    /**
     * Messages other users just sent to the logged-in user.
     */
    public void onNewMessages(List<TIMMessage> msgs) {
    }
}
