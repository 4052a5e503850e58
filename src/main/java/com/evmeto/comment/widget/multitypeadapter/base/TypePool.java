package com.evmeto.comment.widget.multitypeadapter.base;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered item classes and their item views; the view type is the index of the first view
 * whose class takes the item and whose isForViewType accepts it.
 */
public class TypePool {
    private final List<Class<?>> classes = new ArrayList<>();
    private final List<MultiItemView> itemViews = new ArrayList<>();

    public void register(Class<?> clazz, MultiItemView itemView) {
        List<?> children = itemView.getChildItemViews();
        if (!children.isEmpty()) {
            for (Object child : children) {
                register(clazz, (MultiItemView) child);
            }
            return;
        }
        classes.add(clazz);
        itemViews.add(itemView);
    }

    @SuppressWarnings("unchecked")
    public int getViewType(Object item, int position) {
        for (int i = 0; i < itemViews.size(); i++) {
            if (classes.get(i).isInstance(item) && itemViews.get(i).isForViewType(item, position)) {
                return i;
            }
        }
        throw new IllegalStateException("no item view registered for " + item.getClass().getName() + " at " + position);
    }

    public MultiItemView getItemView(int viewType) {
        return itemViews.get(viewType);
    }

    /**
     * Called before the holder of viewType is inflated into parent.
     */
    public void onCreateViewHolder(ViewGroup parent, int viewType) {
        getItemView(viewType);
    }
}
