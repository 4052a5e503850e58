/*
 * Shows MyGroupItemBean entries as rows, each with a cover image, a name and a check mark whose
 * visibility follows the item's checked flag. setGroups copies the given items into the adapter's
 * own list and redraws every row. getGroups hands back that same list, so a caller can read or
 * flip checked flags and then request a redraw.
 */
package com.evmeto.tribe.module.publish.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmeto.lib.image.DYImageLoader;
import com.evmeto.lib.image.view.DYImageView;
import com.evmeto.tribe.module.publish.R;
import com.dranorex.api.group.bean.MyGroupItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 群选择
 */

public class GroupSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * setGroups keeps this list non-null. The adapter refills it in place rather than replacing
     * it.
     */
    private List<MyGroupItemBean> groups = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.publish_item_group, parent, false);
        GroupSelectHolder holder = new GroupSelectHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((GroupSelectHolder) holder).bind(position);
    }

    @Override
    public int getItemCount() {
        return groups != null ? groups.size() : 0;
    }

    /**
     * The argument must be non-null, since ArrayList.addAll throws NullPointerException on null.
     * An empty list clears every row.
     */
    public void setGroups(List<MyGroupItemBean> groups) {
        if (this.groups == null) {
            this.groups = new ArrayList<>();
        } else {
            this.groups.clear();
        }
        this.groups.addAll(groups);
        notifyDataSetChanged();
    }

    public List<MyGroupItemBean> getGroups() {
        return this.groups;
    }

    class GroupSelectHolder extends RecyclerView.ViewHolder {
        private View selectLayout;
        private DYImageView groupIcon;
        private TextView groupName;
        private ImageView selectIcon;

        GroupSelectHolder(View view) {
            super(view);
            selectLayout = view.findViewById(R.id.group_select_layout);
            groupIcon = (DYImageView) view.findViewById(R.id.publish_group_icon);
            groupName = (TextView) view.findViewById(R.id.publish_group_name);
            selectIcon = (ImageView) view.findViewById(R.id.group_select_icon);
        }

        public void bind(int position) {
            MyGroupItemBean groupItemBean = groups.get(position);
            DYImageLoader.getInstance().loadUrl(groupIcon.getContext(), groupIcon, groupItemBean.cover);
            groupName.setText(groupItemBean.name);

            // INVISIBLE rather than GONE keeps the check mark's space, so a row's layout does not
            // shift when its selection changes.
            selectIcon.setVisibility(groupItemBean.checked ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
