package com.dranorex.im.modules.message;

import android.net.Uri;

import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.TIMTextElem;

import java.nio.charset.StandardCharsets;

/**
 * Builds the messages the chat sends and turns IM messages into {@link MessageInfo}.
 */
public class MessageInfoUtil {

    public static MessageInfo buildTextMessage(String text) {
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        return build(elem, MessageInfo.MSG_TYPE_TEXT);
    }

    /**
     * An image message of a local file, uploaded as it is when sent (compressed is not read).
     */
    public static MessageInfo buildImageMessage(Uri uri, boolean compressed) {
        TIMImageElem elem = new TIMImageElem();
        elem.setPath(uri.getPath());
        MessageInfo info = build(elem, MessageInfo.MSG_TYPE_IMAGE);
        info.setDataPath(uri.getPath());
        return info;
    }

    /** A message of app-defined content, e.g. a shared post as JSON. */
    public static MessageInfo buildCustomMessage(String data) {
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(data.getBytes(StandardCharsets.UTF_8));
        return build(elem, MessageInfo.MSG_TYPE_CUSTOM);
    }

    /** The message as the chat shows it, or null when it holds no part the chat can show. */
    public static MessageInfo TIMMessage2MessageInfo(TIMMessage timMessage) {
        if (timMessage.getElementCount() == 0) {
            return null;
        }
        TIMElem elem = timMessage.getElement(0);
        int type;
        if (elem instanceof TIMTextElem) {
            type = MessageInfo.MSG_TYPE_TEXT;
        } else if (elem instanceof TIMImageElem) {
            type = MessageInfo.MSG_TYPE_IMAGE;
        } else if (elem instanceof TIMCustomElem) {
            type = MessageInfo.MSG_TYPE_CUSTOM;
        } else {
            return null;
        }
        MessageInfo info = new MessageInfo(timMessage, type);
        info.setStatus(timMessage.status() == TIMMessageStatus.HasRevoked ? MessageInfo.MSG_STATUS_REVOKE
                : timMessage.status() == TIMMessageStatus.SendFail ? MessageInfo.MSG_STATUS_SEND_FAIL
                : timMessage.status() == TIMMessageStatus.Sending ? MessageInfo.MSG_STATUS_SENDING
                : MessageInfo.MSG_STATUS_SEND_SUCCESS);
        return info;
    }

    private static MessageInfo build(TIMElem elem, int type) {
        TIMMessage message = new TIMMessage();
        message.addElement(elem);
        return new MessageInfo(message, type);
    }
}
