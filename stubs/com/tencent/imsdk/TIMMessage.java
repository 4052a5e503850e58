// Stands in for the Tencent IM SDK (com.tencent.imsdk 4.x, not served): a small working
// replacement that delivers messages between users through the server replacement (ImEndpoints).
package com.tencent.imsdk;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** A message: its parts, sender, time and delivery state. */
public class TIMMessage {

    private final List<TIMElem> elems = new ArrayList<>();
    String msgId = "";
    long seq;
    String sender;
    long timeMillis = System.currentTimeMillis();
    TIMMessageStatus status = TIMMessageStatus.Sending;
    TIMConversation conversation;
    String customStr = "";

    public int addElement(TIMElem elem) {
        elems.add(elem);
        return 0;
    }

    public TIMElem getElement(int i) {
        return elems.get(i);
    }

    public int getElementCount() {
        return elems.size();
    }

    public String getSender() {
        return sender;
    }

    public boolean isSelf() {
        return sender == null || sender.equals(TIMManager.getInstance().getLoginUser());
    }

    /** Seconds since the epoch. */
    public long timestamp() {
        return timeMillis / 1000;
    }

    public String getMsgId() {
        return msgId;
    }

    public TIMMessageStatus status() {
        return status;
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    /** The text the sender attached to the message as a whole ("" when none). */
    public String getCustomStr() {
        return customStr;
    }

    /** The sender's profile, from the server. */
    public void getSenderProfile(final TIMValueCallBack<TIMUserProfile> callBack) {
        TIMFriendshipManager.getInstance().getUsersProfile(java.util.Collections.singletonList(sender), false,
                new TIMValueCallBack<List<TIMUserProfile>>() {
                    @Override
                    public void onError(int code, String desc) {
                        callBack.onError(code, desc);
                    }

                    @Override
                    public void onSuccess(List<TIMUserProfile> profiles) {
                        if (profiles.isEmpty()) {
                            callBack.onError(TIMManager.ERR_NO_PROFILE, "no profile of " + sender);
                        } else {
                            callBack.onSuccess(profiles.get(0));
                        }
                    }
                });
    }

    /** Deletes the message from the logged-in user's history; the other side keeps it. */
    public boolean remove() {
        if (msgId.isEmpty()) {
            status = TIMMessageStatus.HasDeleted;
            return true;
        }
        JSONObject form = new JSONObject();
        form.put("msgId", msgId);
        TIMManager.getInstance().call("POST", "/im/remove", form, new TIMValueCallBack<Object>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(Object o) {
            }
        });
        status = TIMMessageStatus.HasDeleted;
        return true;
    }

    /** The parts as the server keeps them; a local image goes along as base64 to be uploaded. */
    JSONArray elemsJson() throws java.io.IOException {
        JSONArray array = new JSONArray();
        for (TIMElem elem : elems) {
            JSONObject json = new JSONObject();
            json.put("type", elem.getType().name());
            if (elem instanceof TIMTextElem) {
                json.put("text", ((TIMTextElem) elem).getText());
            } else if (elem instanceof TIMCustomElem) {
                byte[] data = ((TIMCustomElem) elem).getData();
                json.put("data", Base64.getEncoder().encodeToString(data == null ? new byte[0] : data));
            } else if (elem instanceof TIMImageElem) {
                TIMImageElem image = (TIMImageElem) elem;
                if (!image.getImageList().isEmpty()) {
                    json.put("url", image.getImageList().get(0).getUrl());
                } else {
                    java.io.File file = new java.io.File(image.getPath());
                    json.put("name", file.getName());
                    json.put("file", Base64.getEncoder().encodeToString(java.nio.file.Files.readAllBytes(file.toPath())));
                }
            }
            array.add(json);
        }
        return array;
    }

    /** Fills id, order, sender, time, state and uploaded addresses from the server's copy. */
    void update(JSONObject json) {
        msgId = json.getString("msgId");
        seq = json.getLongValue("seq");
        sender = json.getString("from");
        timeMillis = json.getLongValue("time");
        status = json.getBooleanValue("revoked") ? TIMMessageStatus.HasRevoked : TIMMessageStatus.SendSucc;
        JSONArray parts = json.getJSONArray("elems");
        // Each image element gets a single download address here, the one the server returns for
        // that part, whereas the IM SDK's getImageList() gives several sizes of the image
        // (original, large and thumbnail).
        for (int i = 0; i < parts.size() && i < elems.size(); i++) {
            if (elems.get(i) instanceof TIMImageElem && ((TIMImageElem) elems.get(i)).images.isEmpty()) {
                ((TIMImageElem) elems.get(i)).images.add(new TIMImage(parts.getJSONObject(i).getString("url")));
            }
        }
    }

    /** A message as the server sent it, in the conversation it belongs to for the logged-in user. */
    static TIMMessage fromJson(JSONObject json, String me) {
        TIMMessage message = new TIMMessage();
        for (Object o : json.getJSONArray("elems")) {
            JSONObject part = (JSONObject) o;
            String type = part.getString("type");
            if ("Text".equals(type)) {
                TIMTextElem text = new TIMTextElem();
                text.setText(part.getString("text"));
                message.addElement(text);
            } else if ("Custom".equals(type)) {
                TIMCustomElem custom = new TIMCustomElem();
                custom.setData(Base64.getDecoder().decode(part.getString("data")));
                message.addElement(custom);
            } else if ("Image".equals(type)) {
                message.addElement(new TIMImageElem());
            } else if ("GroupTips".equals(type)) {
                JSONObject info = part.getJSONObject("opUserInfo");
                message.addElement(new TIMGroupTipsElem(TIMGroupTipsType.valueOf(part.getString("tipsType")),
                        part.getString("opUser"), info == null ? null : new TIMUserProfile(info)));
            }
        }
        message.update(json);
        message.customStr = json.containsKey("customStr") ? json.getString("customStr") : "";
        TIMConversationType type = TIMConversationType.valueOf(json.getString("type"));
        String peer = type == TIMConversationType.C2C && !me.equals(json.getString("to"))
                ? json.getString("to") : type == TIMConversationType.C2C ? json.getString("from") : json.getString("to");
        message.conversation = TIMManager.getInstance().getConversation(type, peer);
        return message;
    }
}
