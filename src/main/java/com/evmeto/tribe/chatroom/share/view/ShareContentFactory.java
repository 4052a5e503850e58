/*
 * Creates and caches one bound share view holder per share bean: a picture holder for type "1" and
 * a video holder for type "2". Holders live in a LinkedHashMap keyed by the bean, so a second
 * request for an equal bean returns the stored holder without inflating or binding again.
 */
package com.evmeto.tribe.chatroom.share.view;

import android.content.Context;

import com.evmeto.tribe.chatroom.bean.ChatMsgShareBean;

import java.util.LinkedHashMap;
import java.util.Map;

public class ShareContentFactory {
    private Map<ChatMsgShareBean, ShareViewHolder> holders = new LinkedHashMap<>();
    private Context context;

    public ShareContentFactory(Context context) {
        this.context = context;
    }

    /**
     * Returns null for a null bean, a null type or any type other than "1" and "2"; these results
     * are not cached, so a later call tries again.
     */
    public ShareViewHolder getHolder(ChatMsgShareBean bean) {
        ShareViewHolder holder = null;
        if (bean != null) {
            if (holders == null) {
                holders = new LinkedHashMap<>();
            }
            holder = holders.get(bean);
            if (holder == null) {
                switch (bean.type == null ? "" : bean.type) {
                    case "1":
                        holder = new PictureShareViewHolder(context);
                        break;
                    case "2":
                        holder = new VideoShareViewHolder(context);
                        break;
                    default:
                        break;
                }
                if (holder != null) {
                    // bind runs before the holder is stored, so every cached holder already has
                    // its view inflated and its data filled.
                    holder.bind(bean);
                    holders.put(bean, holder);
                }
            }
        }
        return holder;
    }
}
