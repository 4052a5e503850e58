package com.evmeto.module.rn.nativeviews.recyclerview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evmeto.module.rn.nativeviews.recyclerview.RCTRecyclerItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the item views JS rendered: the list has as many rows as JS says (itemCount), and each row
 * shows the item view whose itemIndex is that row's position (an empty row while JS hasn't
 * rendered it).
 */
public class RCTRecyclerViewAdapter extends RecyclerView.Adapter<RCTRecyclerViewAdapter.ItemHolder> {

    private final List<RCTRecyclerItemView> itemViews = new ArrayList<>();
    private int itemCount;

    public void addView(RCTRecyclerItemView itemView, int index) {
        itemViews.add(index, itemView);
        notifyItemChanged(itemView.getItemIndex());
    }

    public void removeViewAt(int index) {
        RCTRecyclerItemView itemView = itemViews.remove(index);
        if (itemView.getParent() instanceof ViewGroup) {
            ((ViewGroup) itemView.getParent()).removeView(itemView);
        }
    }

    public int getViewCount() {
        return itemViews.size();
    }

    public View getView(int index) {
        return itemViews.get(index);
    }

    /**
     * The item view that shows the given list position, or null.
     */
    public View getViewByItemIndex(int position) {
        for (RCTRecyclerItemView itemView : itemViews) {
            if (itemView.getItemIndex() == position) {
                return itemView;
            }
        }
        return null;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(new ItemFrame(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        ItemFrame frame = (ItemFrame) holder.itemView;
        frame.removeAllViews();
        View itemView = getViewByItemIndex(position);
        if (itemView != null) {
            if (itemView.getParent() instanceof ViewGroup) {
                ((ViewGroup) itemView.getParent()).removeView(itemView);
            }
            frame.addView(itemView);
        }
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        ItemHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * A row as wide as the list and as high as the item view React laid out.
     */
    static class ItemFrame extends FrameLayout {
        ItemFrame(Context context) {
            super(context);
            setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int height = getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // React lays the item view out itself
        }
    }
}
