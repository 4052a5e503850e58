/*
 * Shows a list of groups in a RecyclerView, one TextView row per GroupItemBean. Each row shows the
 * group's name as its text and holds its gid as the view tag. setGroups must be called before the
 * list is laid out, because getItemCount reads groups.size() directly. A listener set through
 * setClickListener is attached to each row's text, so the click handler can read the gid from the
 * tag of the clicked view.
 */
package com.dranorex.module.group.upowner.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranorex.api.group.bean.GroupItemBean;
import com.dranorex.module.group.R;

import java.util.List;

public class UpOwnerGroupAdapter extends RecyclerView.Adapter {

    public static final int TYPE_TITLE = 0;
    public static final int TYPE_GROUP = 1;

    /**
     * The list is stored as given; setGroups does not notify the adapter, so the caller must do
     * that after changing it.
     */
    private List<GroupItemBean> groups;
    private View.OnClickListener clickListener;

    public void setGroups(List<GroupItemBean> groups) {
        this.groups = groups;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType==TYPE_TITLE){
            TitleViewHolder viewHolder = new TitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_up_owner_item_title,parent,false));
            return viewHolder;
        }
        GroupViewHolder viewHolder = new GroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_up_owner_group,parent,false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(getItemViewType(position)== TYPE_TITLE){
           ((TitleViewHolder)holder).titleText.setText("圈子");
        }else{
          ((GroupViewHolder)holder).groupText.setText(groups.get(position).name);
            ((GroupViewHolder)holder).groupText.setTag(groups.get(position).gid);
            // A holder that is bound again keeps any listener it already had, so a listener set
            // later only reaches rows bound after the call.
            if(clickListener!=null){
                ((GroupViewHolder)holder).groupText.setOnClickListener(clickListener);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
            // Every position is reported as a group row, so onCreateViewHolder inflates
            // item_up_owner_group for each row.
            return TYPE_GROUP;
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    class GroupViewHolder extends RecyclerView.ViewHolder {
        TextView groupText;

        GroupViewHolder(View view) {
            super(view);
            // The root of item_up_owner_group must be a TextView, because it is cast directly
            // here.
            groupText = (TextView) view;
        }
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;

        TitleViewHolder(View view) {
            super(view);
            titleText = (TextView) view;
        }
    }
}
