package com.evmeto.comment.widget.multitypeadapter.base;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * One row kind of a MultiTypeAdapter. A subclass names its layout, tells which items it shows and
 * binds them; either naming works (getItemViewLayoutId/getLayoutId, isForViewType/accepts,
 * onBindViewHolder/bindData), the first of each pair falls back to the second.
 */
public abstract class MultiItemView<T> {

    private final List<MultiItemView<T>> childItemViews = new ArrayList<>();

    public int getItemViewLayoutId() {
        return 0;
    }

    public int getLayoutId() {
        return getItemViewLayoutId();
    }

    public boolean isForViewType(T item, int position) {
        return accepts(item, position);
    }

    public boolean accepts(T item, int position) {
        return true;
    }

    public void onBindViewHolder(@NonNull ViewHolder holder, @NonNull T item, int position) {
        bindData(holder, item, position);
    }

    public void bindData(@NonNull ViewHolder holder, @NonNull T item, int position) {
    }

    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
    }

    /**
     * Makes this a group of row kinds: the TypePool registers the children in its place.
     */
    public void addChildItemView(MultiItemView<T> child) {
        childItemViews.add(child);
    }

    public List<MultiItemView<T>> getChildItemViews() {
        return childItemViews;
    }
}
