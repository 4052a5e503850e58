/*
 * Base list adapter that holds the caller's item list and context. Its count and lookup return 0
 * or null when the list is null. An inner click listener forwards a fixed position and holder to
 * the one item click listener that was set.
 */
package com.dranorex.module.group.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

public abstract class BaseGroupAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH> {
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;

    /**
     * Holds the same list object the caller passed in, so outside changes to that list show up
     * here.
     */
    protected List<T> items;
    protected Context context;
    private BaseGroupAdapter.OnItemClickListener itemClickListener;

    /**
     * Mutates the list without notifying observers, so callers must call a notify method
     * afterwards to redraw; a null list makes this throw.
     */
    public void addAll(List<T> feedBeans) {
        this.items.addAll(feedBeans);
    }

    public void clear() {
        items.clear();
    }

    public BaseGroupAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(BaseGroupAdapter.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public T getItem(int position) {
        // A non-null list still throws for a position outside its range.
        return items != null ? items.get(position) : null;
    }

    public interface OnItemClickListener {
        void onItemClick(int postion, View v, RecyclerView.ViewHolder holder);
    }

    public class AdapterItemClickListener implements View.OnClickListener {
        /**
         * Captured when the listener is created, so a click reports the position at bind time.
         */
        private int position;
        private RecyclerView.ViewHolder viewHolder;

        public AdapterItemClickListener(int position, RecyclerView.ViewHolder viewHolder) {
            this.position = position;
            this.viewHolder = viewHolder;
        }

        @Override
        public void onClick(View v) {
            // Clicks are dropped while no item click listener has been set.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position, v, viewHolder);
            }
        }
    }
}
