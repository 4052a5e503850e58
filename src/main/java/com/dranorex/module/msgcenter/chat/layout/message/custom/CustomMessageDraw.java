package com.dranorex.module.msgcenter.chat.layout.message.custom;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dranorex.im.modules.message.MessageInfo;
import com.evmeto.lib.image.DYImageLoader;
import com.evmeto.lib.image.view.DYImageView;
import com.evmeto.tribe.chatroom.bean.ChatCustomContentWrapper;
import com.evmeto.tribe.chatroom.bean.ChatMsgShareBean;
import com.evmeto.tribe.module.setting.R;
import com.tencent.imsdk.TIMCustomElem;

import java.nio.charset.StandardCharsets;

/**
 * Custom messages of the chat: a shared post (kind "share") as a card with cover, title and
 * text; any other content as a notice that it can't be shown.
 */
public class CustomMessageDraw implements IOnCustomMessageDrawListener {

    @Override
    public void onDraw(ViewGroup parent, MessageInfo info) {
        Object content = null;
        if (info.getElement() instanceof TIMCustomElem) {
            try {
                String data = new String(((TIMCustomElem) info.getElement()).getData(), StandardCharsets.UTF_8);
                content = ChatCustomContentWrapper.CustomContentDecodeUtil.parseContent(
                        JSON.parseObject(data, ChatCustomContentWrapper.class));
            } catch (RuntimeException e) {
                content = null;
            }
        }
        View view;
        if (content instanceof ChatMsgShareBean) {
            ChatMsgShareBean share = (ChatMsgShareBean) content;
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_custom_share, parent, false);
            ((TextView) view.findViewById(R.id.chat_share_title)).setText(share.getDesc());
            ((TextView) view.findViewById(R.id.chat_share_desc)).setText(share.content);
            DYImageLoader.getInstance().loadUrl(parent.getContext(),
                    (DYImageView) view.findViewById(R.id.chat_share_cover), share.getCover());
        } else {
            TextView text = new TextView(parent.getContext());
            text.setText(R.string.chat_custom_unsupported);
            view = text;
        }
        parent.addView(view);
    }
}
