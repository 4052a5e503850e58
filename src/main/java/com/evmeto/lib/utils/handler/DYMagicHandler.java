package com.evmeto.lib.utils.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A main-thread handler made by DYMagicHandlerFactory. When it is bound to an activity, all of its
 * pending messages and callbacks are dropped once that activity is destroyed.
 */
public class DYMagicHandler extends Handler {

    DYMagicHandler() {
        super(Looper.getMainLooper());
    }

    /**
     * Receives the messages sent to this handler.
     */
    public interface MessageListener {
        void onMessage(Message msg);
    }

    private MessageListener messageListener;

    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    @Override
    public void handleMessage(Message msg) {
        if (messageListener != null) {
            messageListener.onMessage(msg);
        }
    }
}
