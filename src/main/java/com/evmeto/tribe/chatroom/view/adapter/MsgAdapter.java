/*
 * Renders a chat room's message stream in a RecyclerView with five row kinds: notices, text
 * messages, time stamps, join announcements and shared posts. Each bean's int type serves as its
 * view type, so createHolder inflates the matching layout and holder. bindHolder switches on the
 * same value to call that holder's bind method, which re-reads the bean from the shared messages
 * list. addData first drops a trailing join row, and a time row just before it, then appends a
 * batch. User text is HTML-escaped before it is placed into string resources and parsed with
 * Html.fromHtml.
 */
package com.evmeto.tribe.chatroom.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmeto.lib.dyrouter.api.DYRouter;
import com.evmeto.lib.image.DYImageLoader;
import com.evmeto.lib.image.view.DYImageView;
import com.evmeto.tribe.chatroom.R;
import com.evmeto.tribe.chatroom.bean.ChatMsgBaseBean;
import com.evmeto.tribe.chatroom.bean.ChatMsgJoinBean;
import com.evmeto.tribe.chatroom.bean.ChatMsgNoticeBean;
import com.evmeto.tribe.chatroom.bean.ChatMsgShareBean;
import com.evmeto.tribe.chatroom.bean.ChatMsgTextBean;
import com.evmeto.tribe.chatroom.bean.ChatMsgTimeBean;
import com.evmeto.tribe.lib.util.StringUtils;
import com.orhanobut.logger.MasterLog;
import com.dranorex.api.group.IModuleGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * HOLDER only types the casts in createHolder and bindHolder; because the class extends the raw
 * RecyclerView.Adapter, the framework sees plain ViewHolders.
 */
public class MsgAdapter<HOLDER extends MsgAdapter.MsgListHolder> extends RecyclerView.Adapter {

    /**
     * These values are both bean.type codes and RecyclerView view types, so a bean's type decides
     * which layout is inflated and which bind method runs.
     */
    private static final int TYPE_NOTICE = 1;

    private static final int TYPE_TEXT = 2;

    private static final int TYPE_TIME = 3;

    private static final int TYPE_JOIN = 4;

    private static final int TYPE_SHARE = 5;

    /**
     * Shared by every inner holder; each holder indexes into it by adapter position at bind time.
     */
    private List<ChatMsgBaseBean> messages = new ArrayList<>();

    public static final String TAG = MsgAdapter.class.getSimpleName();

    /**
     * Receives taps on share rows; it must be set before a share row is clicked, because that
     * click handler calls it directly.
     */
    private ChatItemInterface listener;

    public MsgAdapter() {
    }

    public MsgAdapter(Context context) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((HOLDER) holder, position);
    }

    public void setChatItemListener(ChatItemInterface listener) {
        this.listener = listener;
    }

    public HOLDER createHolder(ViewGroup parent, int viewType) {
        MsgListHolder holder = null;
        // viewType comes from getItemViewType, which returns the bean's type; for a text bean
        // (type 2) this inflates the text layout and builds a MsgTextHolder.
        if (viewType == TYPE_NOTICE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.chat_room_msg_notice_item, parent, false);
            holder = new MsgNoticeHolder(view);
        } else if (viewType == TYPE_TEXT) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.chat_room_msg_text_item, parent, false);
            holder = new MsgTextHolder(view);
        } else if (viewType == TYPE_TIME) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.chat_room_msg_time, parent, false);
            holder = new MsgTimeHolder(view);
        } else if (viewType == TYPE_JOIN) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.chat_room_msg_join, parent, false);
            holder = new MsgJoinHolder(v);
        } else if (viewType == TYPE_SHARE) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.chat_room_msg_share, parent, false);
            holder = new MsgShareHolder(v);
        }
        return (HOLDER) holder;
    }

    public void bindHolder(HOLDER holder, int position) {
        // The holder was created for this position's view type, which equals bean.type, so each
        // cast below matches the holder class that createHolder chose.
        ChatMsgBaseBean bean = messages.get(position);
        if (bean.type == TYPE_NOTICE) {
            ((MsgNoticeHolder) holder).bindNoticeItem(position);
        } else if (bean.type == TYPE_TEXT) {
            ((MsgTextHolder) holder).bindTextItem(position);
        } else if (bean.type == TYPE_TIME) {
            ((MsgTimeHolder) holder).bindTimeItem(position);
        } else if (bean.type == TYPE_JOIN) {
            ((MsgJoinHolder) holder).bindJoinItem(position);
        } else if (bean.type == TYPE_SHARE) {
            ((MsgShareHolder) holder).bindShareItem(position);
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        return messages.get(position).type;
    }

    /**
     * Appends in order after the trailing join row is removed, then redraws the whole list; for
     * example, [text, time, join] plus [text2] becomes [text, text2].
     */
    public void addData(List<ChatMsgBaseBean> data) {
        MasterLog.g(TAG, "addData");
        removeTrailingJoinMessage();
        messages.addAll(data);
        notifyDataSetChanged();
    }

    public void clear() {
        messages.clear();
        notifyDataSetChanged();
    }

    class MsgNoticeHolder extends MsgListHolder {

        private TextView noticeText;

        public MsgNoticeHolder(View itemView) {
            super(itemView);
            noticeText = itemView.findViewById(R.id.chat_room_msg_notice);
        }

        public void bindNoticeItem(int position) {
            ChatMsgBaseBean bean = messages.get(position);
            // Binds only when the bean really is a notice bean; otherwise the view is not touched.
            if (bean instanceof ChatMsgNoticeBean) {
                noticeText.setText(((ChatMsgNoticeBean) bean).msg);
            }
        }
    }

    class MsgTextHolder extends MsgListHolder implements View.OnClickListener {

        private TextView infoText;

        private DYImageView avatar;

        public MsgTextHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.chat_room_msg_item_avatar);
            avatar.setOnClickListener(this);
            infoText = itemView.findViewById(R.id.chat_room_msg_item_info);
        }

        public void bindTextItem(int position) {
            ChatMsgBaseBean bean = messages.get(position);
            if (bean instanceof ChatMsgTextBean) {
                ChatMsgTextBean msg = (ChatMsgTextBean) bean;
                // The tag lets onClick find the message for whichever position this recycled view
                // currently shows.
                avatar.setTag(msg);
                DYImageLoader.getInstance().loadUrl(avatar.getContext(), avatar, ((ChatMsgTextBean) bean).icon);
                String info;
                // Messages from the user and from others use different string resources; both get
                // the escaped nickname and message, so Html.fromHtml reads markup only from the
                // resource itself.
                if (((ChatMsgTextBean) bean).self) {
                    info = infoText.getContext().getString(R.string.chat_room_msg_item_info_self,
                            htmlText(((ChatMsgTextBean) bean).nickname), htmlText(((ChatMsgTextBean) bean).msg));
                    infoText.setText(Html.fromHtml(info));
                } else {
                    info = infoText.getContext().getString(R.string.chat_room_msg_item_info_other,
                            htmlText(((ChatMsgTextBean) bean).nickname), htmlText(((ChatMsgTextBean) bean).msg));
                    infoText.setText(Html.fromHtml(info));
                }
            } else {
                Log.e(TAG, "incorrect bean type");
            }
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.chat_room_msg_item_avatar) {
                IModuleGroup group = DYRouter.getInstance().navigation(IModuleGroup.class);
                if (group != null) {
                    // Only numeric user ids open the group detail; any other id does nothing, and
                    // so does a tap when the router returns no group module.
                    ChatMsgTextBean msg = (ChatMsgTextBean) v.getTag();
                    String userId = msg.userId;
                    if (StringUtils.isNumeric(userId)) {
                        group.openGroupDetail(v.getContext(), userId);
                    }
                }
            }
        }
    }

    class MsgTimeHolder extends MsgListHolder {

        private TextView timeText;

        public MsgTimeHolder(View itemView) {
            super(itemView);
            timeText = itemView.findViewById(R.id.chat_room_msg_time);
        }

        public void bindTimeItem(int position) {
            ChatMsgBaseBean bean = messages.get(position);

            if (bean instanceof ChatMsgTimeBean) {
                timeText.setText(((ChatMsgTimeBean) bean).time);
            }
        }
    }

    class MsgJoinHolder extends MsgListHolder {
        private TextView joinText;

        public MsgJoinHolder(View v) {
            super(v);
            joinText = v.findViewById(R.id.chat_room_msg_join);
        }


        public void bindJoinItem(int position) {
            ChatMsgBaseBean bean = messages.get(position);

            if (bean instanceof ChatMsgJoinBean) {
                // Builds the text from the nickname plus a fixed suffix, without a string resource
                // or HTML escaping.
                joinText.setText(((ChatMsgJoinBean) bean).nickname + " 加入房间");
            }
        }
    }

    class MsgShareHolder extends MsgListHolder {

        private TextView infoText;

        private TextView titleText;

        private TextView expandText;

        private DYImageView avatar;

        private DYImageView coverImage;

        private ImageView playIcon;

        public MsgShareHolder(View v) {
            super(v);
            infoText = v.findViewById(R.id.chat_room_msg_item_share_info);
            titleText = v.findViewById(R.id.chat_room_msg_item_share_media_title);
            expandText = v.findViewById(R.id.chat_room_msg_item_share_expand);
            avatar = v.findViewById(R.id.chat_room_msg_item_avatar);
            coverImage = v.findViewById(R.id.chat_room_msg_item_share_media_cover);
            playIcon = v.findViewById(R.id.chat_room_msg_item_share_video_start);
        }

        /**
         * Both click listeners are set again on each bind and capture this bean, so a recycled row
         * always responds for the message it currently shows.
         */
        public void bindShareItem(int position) {
            final ChatMsgBaseBean bean = messages.get(position);
            if (bean instanceof ChatMsgShareBean) {
                titleText.setText(((ChatMsgShareBean) bean).title);
                DYImageLoader.getInstance().loadUrl(itemView.getContext(), avatar,
                        ((ChatMsgShareBean) bean).senderAvatar);
                avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IModuleGroup group = DYRouter.getInstance().navigation(IModuleGroup.class);
                        if (group != null) {
                            String senderId = ((ChatMsgShareBean) bean).senderId;
                            if (StringUtils.isNumeric(senderId)) {
                                group.openGroupDetail(v.getContext(), senderId);
                            }
                        }
                    }
                });
                String content = "";
                // This is the share bean's own type, compared as text. "1" loads the first image
                // in img as the cover, and "2" loads the video cover and shows the play icon. Any
                // other value hides the play icon, leaves content empty and loads no cover.
                if (TextUtils.equals("1", ((ChatMsgShareBean) bean).type)) {
                    //图文
                    playIcon.setVisibility(View.GONE);
                    DYImageLoader.getInstance().loadUrl(itemView.getContext(), coverImage,
                            ((ChatMsgShareBean) bean).img.get(0).url);
                    content = "分享了图文";
                } else if (TextUtils.equals("2", ((ChatMsgShareBean) bean).type)) {
                    //视频
                    playIcon.setVisibility(View.VISIBLE);
                    DYImageLoader.getInstance().loadUrl(itemView.getContext(), coverImage,
                            ((ChatMsgShareBean) bean).vod.cover);
                    content = "分享了视频";
                } else {
                    playIcon.setVisibility(View.GONE);
                }

                if (((ChatMsgShareBean) bean).self) {
                    infoText.setText(Html.fromHtml(itemView.getContext()
                            .getString(R.string.chat_room_msg_item_share_self,
                                    htmlText(((ChatMsgShareBean) bean).senderNickname), content)));
                } else {
                    infoText.setText(Html.fromHtml(itemView.getContext()
                            .getString(R.string.chat_room_msg_item_share_other,
                                    htmlText(((ChatMsgShareBean) bean).senderNickname), content)));
                }
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onShareClick((ChatMsgShareBean) bean);
                    }
                });
            }
        }
    }

    /**
     * Common base class, so HOLDER can be bounded by every row holder; it adds nothing beyond the
     * ViewHolder constructor.
     */
    abstract class MsgListHolder extends RecyclerView.ViewHolder {
        public MsgListHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Escapes a value for HTML; the nickname "a<b" becomes "a&lt;b", so Html.fromHtml shows the
     * character instead of starting a tag. String.valueOf turns null into the text "null".
     */
    private static String htmlText(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    /**
     * 移除末尾的加入房间消息，以及紧挨在它前面的时间消息
     */
    private void removeTrailingJoinMessage() {
        // An empty list needs no trimming; a list ending in [time] also stays as it is, because
        // removal starts only when a join row is last.
        if (messages == null || messages.size() == 0) {
            return;
        }
        if (messages.get(messages.size() - 1).type == TYPE_JOIN) {
            messages.remove(messages.size() - 1);
            // The time row is removed only when it directly preceded the removed join row; [join]
            // alone becomes empty, and the size check keeps get from running on an empty list.
            if (messages.size() != 0 && messages.get(messages.size() - 1).type == TYPE_TIME) {
                messages.remove(messages.size() - 1);
            }
        }
    }


    /**
     * Callback supplied by the host to handle taps on shared-post rows.
     */
    public interface ChatItemInterface {
        void onShareClick(ChatMsgShareBean msg);
    }
}
