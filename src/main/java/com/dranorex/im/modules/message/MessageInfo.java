package com.dranorex.im.modules.message;

import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMMessage;

/**
 * One chat message as the chat screen shows it: its IM message, sender, time, kind and state.
 */
public class MessageInfo {

    public static final int MSG_TYPE_TEXT = 0;
    public static final int MSG_TYPE_IMAGE = 32;
    public static final int MSG_TYPE_CUSTOM = 128;

    public static final int MSG_STATUS_SENDING = 1;
    public static final int MSG_STATUS_SEND_SUCCESS = 2;
    public static final int MSG_STATUS_SEND_FAIL = 3;
    public static final int MSG_STATUS_REVOKE = 275;

    private TIMMessage timMessage;
    private int msgType;
    private int status = MSG_STATUS_SENDING;
    private String dataPath;

    MessageInfo(TIMMessage timMessage, int msgType) {
        this.timMessage = timMessage;
        this.msgType = msgType;
    }

    public TIMMessage getTIMMessage() {
        return timMessage;
    }

    /** The IM id; empty until the message was sent. */
    public String getId() {
        return timMessage.getMsgId();
    }

    public String getFromUser() {
        return timMessage.getSender();
    }

    public boolean isSelf() {
        return timMessage.isSelf();
    }

    /** Milliseconds since the epoch. */
    public long getMsgTime() {
        return timMessage.timestamp() * 1000;
    }

    public TIMElem getElement() {
        return timMessage.getElement(0);
    }

    public int getMsgType() {
        return msgType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** The local file of an image being sent, or null. */
    public String getDataPath() {
        return dataPath;
    }

    void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }
}
