/*
 * A RecyclerView adapter that renders a mixed list by mapping each item's class to a registered
 * MultiItemView through a TypePool. For each position the pool gives a view type, and the type
 * gives the item view. The item view's layout id is inflated into a ViewHolder, and its
 * onBindViewHolder fills that holder. Callers register item views and set the list before binding
 * starts. Item clicks go to one shared listener, and attach events are sent back to the item view
 * for the holder's current position.
 */
package com.evmeto.comment.widget.multitypeadapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evmeto.comment.widget.multitypeadapter.base.ICoustomAdapter;
import com.evmeto.comment.widget.multitypeadapter.base.MultiItemView;
import com.evmeto.comment.widget.multitypeadapter.base.OnItemChildClickListener;
import com.evmeto.comment.widget.multitypeadapter.base.OnItemClickListener;
import com.evmeto.comment.widget.multitypeadapter.base.TypePool;
import com.evmeto.comment.widget.multitypeadapter.base.ViewHolder;

import java.util.List;

public class MultiTypeAdapter extends RecyclerView.Adapter implements ICoustomAdapter {

    /**
     * List read by position. A null list counts as empty in getItemCount.
     */
    List<?> items;
    TypePool typePool;
    @Nullable
    protected LayoutInflater inflater;
    private OnItemClickListener itemClickListener;
    private OnItemChildClickListener childClickListener;

    public MultiTypeAdapter() {
        super();
        // Stable ids are the positions themselves, so an item keeps its id only while its index
        // stays the same.
        setHasStableIds(true);
        typePool = new TypePool();
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public int getItemViewType(int position) {

        Object item = items.get(position);
        // The pool decides from both the item and its position, and the type is looked up again on
        // every call.
        return typePool.getViewType(item, position);
    }


    public com.evmeto.comment.widget.multitypeadapter.base.ViewHolder createItemViewHolder(
            ViewGroup parent, int viewType) {

        // Created from the first parent and reused, so all holders share that parent's context.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }

        MultiItemView multiTypeViewer = typePool.getItemView(viewType);
        typePool.onCreateViewHolder(parent, viewType);
        // The view is inflated with attachToRoot false, which leaves adding it to RecyclerView.
        return new com.evmeto.comment.widget.multitypeadapter.base.ViewHolder(inflater.getContext(), inflater.inflate(multiTypeViewer.getLayoutId(), parent, false));
    }


    public <T> MultiTypeAdapter register(
            @NonNull Class<? extends T> dataItemType, @NonNull MultiItemView<T> multiItemViewerType) {

        // Returns this so several register calls can be chained.
        typePool.register(dataItemType, multiItemViewerType);
        return this;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((com.evmeto.comment.widget.multitypeadapter.base.ViewHolder) holder, position);
    }

    public void bindViewHolder(com.evmeto.comment.widget.multitypeadapter.base.ViewHolder holder, int position) {

        final Object item = items.get(position);
        // The holder receives this adapter before the item view binds it.
        holder.setAdapter(this);
        // Uses the type stored on the holder when it was created, not a type recomputed from the
        // item.
        typePool.getItemView(holder.getItemViewType()).onBindViewHolder(holder, item, position);

        // The listeners capture this bind's item and position. A rebind replaces them, so a click
        // reports the data last bound to that holder.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(v, holder, item, position);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return itemClickListener.onItemLongClick(v, holder, item, position);
                }
            });
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @NonNull
    public List<?> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public MultiTypeAdapter setItems(List<?> items) {
        // Only replaces the reference. No change notification is sent from here.
        this.items = items;
        return this;
    }


    public void bindToCurrentPosition(com.evmeto.comment.widget.multitypeadapter.base.ViewHolder viewHolder) {
        // The layout position is the holder's place in the latest layout pass, which may differ
        // from its adapter position while updates are pending.
        int position = viewHolder.getLayoutPosition();
        dispatchViewAttached((RecyclerView.ViewHolder) viewHolder, position);
    }

    @Override
    public void dispatchViewAttached(RecyclerView.ViewHolder viewHolder, int position) {
        // Positions past the end are skipped; for example, a holder at position 5 with a five-item
        // list is ignored.
        if (position < getItemCount()) {
            Object item = items.get(position);
            // The type is recomputed from the current item, not read from the holder.
            int type = typePool.getViewType(item, position);
            MultiItemView multiItemView = typePool.getItemView(type);
            multiItemView.onViewAttachedToWindow(viewHolder);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        bindToCurrentPosition((com.evmeto.comment.widget.multitypeadapter.base.ViewHolder) holder);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener childClickListener) {
        this.childClickListener = childClickListener;
    }

    public OnItemChildClickListener getChildClickListener() {
        return childClickListener;
    }
}
