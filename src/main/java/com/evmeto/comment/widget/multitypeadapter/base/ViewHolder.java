/*
 * Wraps one row's view for a MultiTypeAdapter: getView looks each child up by id once and keeps it
 * in a SparseArray, and the setters build on it and return this so calls chain. setAdapter links
 * the holder to its adapter so addOnClickListener can forward child clicks to the adapter's
 * child-click listener.
 */
package com.evmeto.comment.widget.multitypeadapter.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmeto.comment.widget.multitypeadapter.MultiTypeAdapter;

/**
 * Holder of one row with its views cached by id.
 */
public class ViewHolder extends RecyclerView.ViewHolder {
    public Context context;
    /**
     * Filled lazily by getView; an id not found in the row stays null here, so it is looked up
     * again on each call.
     */
    private final SparseArray<View> views = new SparseArray<>();
    /**
     * Null until setAdapter is called; child clicks and long clicks do nothing while it is null.
     */
    private MultiTypeAdapter adapter;

    public ViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
    }

    public void setAdapter(MultiTypeAdapter adapter) {
        this.adapter = adapter;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (V) view;
    }

    public ViewHolder setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public ViewHolder setTextColor(int viewId, int color) {
        TextView view = getView(viewId);
        view.setTextColor(color);
        return this;
    }

    public ViewHolder setVisible(int viewId, boolean visible) {
        // Hiding uses GONE, so the view also gives up its layout space.
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    public ViewHolder setBackground(int viewId, Drawable drawable) {
        getView(viewId).setBackground(drawable);
        return this;
    }

    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }

    public ViewHolder setTag(int viewId, Object tag) {
        getView(viewId).setTag(tag);
        return this;
    }

    /**
     * A click on the view goes to the adapter's OnItemChildClickListener with this row's position.
     */
    public ViewHolder addOnClickListener(int viewId) {
        View view = getView(viewId);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null && adapter.getChildClickListener() != null) {
                    // The position is read at click time, not at bind, so it follows later moves;
                    // it can be RecyclerView.NO_POSITION while a layout change is pending.
                    adapter.getChildClickListener().onItemChildClick(adapter, v, getAdapterPosition());
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // False, leaving the long click unconsumed, when no adapter or listener is set.
                return adapter != null && adapter.getChildClickListener() != null
                        && adapter.getChildClickListener().onItemChildLongClick(adapter, v, getAdapterPosition());
            }
        });
        return this;
    }
}
