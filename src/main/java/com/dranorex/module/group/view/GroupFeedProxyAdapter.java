/*
 * Wraps a BaseGroupAdapter and places a fixed set of extra views before its rows. The first
 * extraViews.size() positions get view type 10000 + position and a FixViewHolder around the mapped
 * view. Every later position is shifted down by that count and handed to the wrapped adapter for
 * its type and binding.
 */
package com.dranorex.module.group.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dranorex.api.group.bean.GroupFeedBean;
import com.dranorex.api.group.bean.VideoInfoBean;
import com.dranorex.module.group.upowner.view.bean.UpOwnerItemBean;

import java.util.Map;

public class GroupFeedProxyAdapter extends RecyclerView.Adapter {
    private BaseGroupAdapter adapter;
    /**
     * Keyed by view type, so the view at position i must be stored under 10000 + i; null means
     * there are no extra views.
     */
    private Map<Integer, View> extraViews;

    public GroupFeedProxyAdapter(BaseGroupAdapter adapter, Map<Integer, View> extraViews) {
        this.adapter = adapter;
        this.extraViews = extraViews;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Types below 10000 belong to the wrapped adapter, so its own view types must stay under
        // that value.
        if (viewType < 10000) {
            viewHolder = adapter.onCreateViewHolder(parent, viewType);
        } else {
            View view = extraViews.get(viewType);
            viewHolder = new FixViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof FixViewHolder)) {
            // Only wrapped rows are bound, at the shifted position: with 2 extra views, position 5
            // binds wrapped row 3.
            adapter.onBindViewHolder(holder, position - (extraViews == null ? 0 : extraViews.size()));
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position < (extraViews == null ? 0 : extraViews.size())) {
            return position + 10000;
        } else {
            return adapter.getItemViewType(position - (extraViews == null ? 0 : extraViews.size()));
        }
    }

    @Override
    public int getItemCount() {
        return (extraViews == null ? 0 : extraViews.size()) + adapter.getItemCount();
    }

    public VideoInfoBean getFeedVideoInfo(int position) {
        // position goes to the wrapped adapter's getItem unchanged; the method returns null for
        // items that are neither feed nor up-owner beans.
        Object itemObj = adapter.getItem(position);
        if (itemObj instanceof GroupFeedBean) {
            return ((GroupFeedBean) itemObj).videoInfo;
        } else if (itemObj instanceof UpOwnerItemBean) {
            return ((UpOwnerItemBean) itemObj).videoInfoBean;
        }
        return null;
    }

    public BaseGroupAdapter getAdapter() {
        return adapter;
    }

    static class FixViewHolder extends RecyclerView.ViewHolder {

        public FixViewHolder(View itemView) {
            super(itemView);
        }
    }
}
