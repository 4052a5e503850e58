// Stands in for the Tencent IM SDK (com.tencent.imsdk 4.x, not served): a small working
// replacement that delivers messages between users through the server replacement (ImEndpoints).
package com.tencent.imsdk;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A conversation with one user (C2C) or in one group, for the logged-in user. */
public class TIMConversation {

    private final TIMConversationType type;
    private final String peer;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    /** Sends msg (images are uploaded with it); its id, time and state follow the server's copy. */
    public void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> callBack) {
        msg.sender = TIMManager.getInstance().getLoginUser();
        msg.conversation = this;
        msg.status = TIMMessageStatus.Sending;
        JSONObject body = new JSONObject();
        body.put("type", type.name());
        body.put("to", peer);
        try {
            body.put("elems", msg.elemsJson());
        } catch (java.io.IOException e) {
            msg.status = TIMMessageStatus.SendFail;
            TIMManager.getInstance().post(() -> callBack.onError(6004, "cannot read the file: " + e.getMessage()));
            return;
        }
        TIMManager.getInstance().call("POST", "/im/send", body, new TIMValueCallBack<Object>() {
            @Override
            public void onError(int code, String desc) {
                msg.status = TIMMessageStatus.SendFail;
                callBack.onError(code, desc);
            }

            @Override
            public void onSuccess(Object data) {
                msg.update((JSONObject) data);
                callBack.onSuccess(msg);
            }
        });
    }

    /** Up to count messages before lastMsg (the newest when null), newest first. */
    public void getMessage(int count, TIMMessage lastMsg, final TIMValueCallBack<List<TIMMessage>> callBack) {
        JSONObject query = new JSONObject();
        query.put("type", type.name());
        query.put("peer", peer);
        query.put("count", count);
        if (lastMsg != null && lastMsg.seq > 0) {
            query.put("before", lastMsg.seq);
        }
        TIMManager.getInstance().call("GET", "/im/list", query, new TIMValueCallBack<Object>() {
            @Override
            public void onError(int code, String desc) {
                callBack.onError(code, desc);
            }

            @Override
            public void onSuccess(Object data) {
                List<TIMMessage> messages = new ArrayList<>();
                String me = TIMManager.getInstance().getLoginUser();
                for (Object o : (JSONArray) data) {
                    messages.add(TIMMessage.fromJson((JSONObject) o, me));
                }
                callBack.onSuccess(messages);
            }
        });
    }

    /** Takes back a message the logged-in user sent (the server allows it for two minutes). */
    public void revokeMessage(final TIMMessage msg, final TIMCallBack callBack) {
        JSONObject form = new JSONObject();
        form.put("msgId", msg.getMsgId());
        TIMManager.getInstance().call("POST", "/im/recall", form, new TIMValueCallBack<Object>() {
            @Override
            public void onError(int code, String desc) {
                callBack.onError(code, desc);
            }

            @Override
            public void onSuccess(Object o) {
                msg.status = TIMMessageStatus.HasRevoked;
                callBack.onSuccess();
            }
        });
    }

    /** Marks the conversation read up to now for the logged-in user (lastMsg is not used here). */
    public void setReadMessage(TIMMessage lastMsg, final TIMCallBack callBack) {
        JSONObject form = new JSONObject();
        form.put("type", type.name());
        form.put("peer", peer);
        TIMManager.getInstance().call("POST", "/im/read", form, TIMManager.done(callBack));
    }
}
