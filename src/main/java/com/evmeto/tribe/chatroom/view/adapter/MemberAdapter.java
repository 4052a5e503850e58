/*
 * Shows chat room members as avatar rows in a RecyclerView and opens a member's group detail when
 * an avatar is tapped. setMembers or loadSampleData fill the members list and notify the view.
 * onCreateViewHolder inflates one item layout per row, and onBindViewHolder passes the position to
 * the holder, which reads the member from the same list. The bound member is stored as the
 * avatar's tag, and the click handler reads the bean back from that tag.
 */
package com.evmeto.tribe.chatroom.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evmeto.lib.dyrouter.api.DYRouter;
import com.evmeto.lib.image.DYImageLoader;
import com.evmeto.lib.image.view.DYImageView;
import com.evmeto.lib.utils.DYNumberUtils;
import com.evmeto.lib.utils.DYStrUtils;
import com.evmeto.tribe.chatroom.R;
import com.evmeto.tribe.chatroom.bean.ChatMemberBean;
import com.evmeto.tribe.lib.util.StringUtils;
import com.orhanobut.logger.MasterLog;
import com.dranorex.api.group.IModuleGroup;

import java.util.ArrayList;
import java.util.List;

public class MemberAdapter extends RecyclerView.Adapter {

    public static final String numberPattern = "^\\d+$";

    /**
     * Backing list for every row; it starts empty, and setMembers replaces it with a new list
     * rather than changing it in place.
     */
    private List<ChatMemberBean> members = new ArrayList<>();

    public static final String TAG = MemberAdapter.class.getSimpleName();

    public MemberAdapter() {
    }

    public MemberAdapter(Context context) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMemberHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // createMemberHolder builds a MemberListHolder for every view type, so this cast holds.
        bindMemberHolder((MemberListHolder) holder, position);
    }

    public MemberListHolder createMemberHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chat_room_member_item, parent, false);
        return new MemberListHolder(view);
    }

    public void bindMemberHolder(MemberListHolder holder, int position) {
        Log.e(TAG, "onBindViewHolder");
        holder.bindMember(position);
    }


    @Override
    public int getItemCount() {
        // The list is empty until setMembers runs, so the count is 0 then.
        return members == null ? 0 : members.size();
    }

    /**
     * The holder is also the avatar's click listener, so each recycled row has one listener
     * object.
     */
    class MemberListHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private DYImageView avatar;

        public MemberListHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.chat_room_member_avatar);
            avatar.setOnClickListener(this);
        }

        public void bindMember(int position) {
            ChatMemberBean member = members.get(position);
            String icon = member.icon;
            Log.i(TAG, "icon is : " + icon);
            // Tagging the view with the member lets onClick find the bean for whichever row this
            // recycled view currently shows.
            avatar.setTag(member);
            if (!DYStrUtils.isBlankOrNullMatch(icon)) {
                DYImageLoader.getInstance().loadUrl(avatar.getContext(), avatar, icon);
            }
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.chat_room_member_avatar) {
                IModuleGroup group = DYRouter.getInstance().navigation(IModuleGroup.class);
                if (group != null) {
                    ChatMemberBean member = (ChatMemberBean) v.getTag();
                    // Only ids that pass StringUtils.isNumeric are routed; other ids do nothing,
                    // and so does a tap when the router returns no group module.
                    if (StringUtils.isNumeric(member.id)) {
                        group.openGroupDetail(v.getContext(), member.id);
                    }
                }
            }
        }
    }

    /**
     * The caller's list is not kept; a filtered copy replaces the old list, so later changes to
     * the argument do not reach the adapter.
     */
    public void setMembers(List<ChatMemberBean> members) {
        this.members = filterMembers(members);
        notifyDataSetChanged();
    }

    public void clear() {
        members.clear();
        notifyDataSetChanged();
    }

    /**
     * Keeps only beans whose id passes DYNumberUtils.isNumber, in their original order; src must
     * not be null because it is iterated directly.
     */
    private List<ChatMemberBean> filterMembers(List<ChatMemberBean> src) {
        List<ChatMemberBean> dest = new ArrayList<>();
        for (ChatMemberBean bean : src) {
            boolean isPeople = DYNumberUtils.isNumber(bean.id);
            if (isPeople) {
                dest.add(bean);
            }
        }
        return dest;
    }

    /**
     * Appends twenty placeholder members to whatever is already in the list; for i = 3 the bean
     * has id "3", nickname "nickname3" and icon "3".
     */
    public void loadSampleData() {
        MasterLog.g(TAG, "setData");
        for (int i = 0; i < 20; i++) {
            ChatMemberBean msg = new ChatMemberBean(String.valueOf(i));
            msg.nickname = "nickname" + i;
            msg.icon = i + "";
            members.add(msg);
        }
        notifyDataSetChanged();
    }
}
