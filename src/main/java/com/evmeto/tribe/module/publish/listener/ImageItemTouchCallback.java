/*
 * Drives drag-to-reorder for the image grid. It reports which items may be dragged, reorders the
 * adapter's image list as a drag passes over targets, and tells the adapter about each move. Swipe
 * flags are always zero, and drags never start from a long press, so they must be started
 * explicitly on the ItemTouchHelper.
 */
package com.evmeto.tribe.module.publish.listener;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.evmeto.tribe.module.publish.adapter.PublishImageAdapter;
import com.evmeto.tribe.module.publish.model.PublishImageBean;

import java.util.Collections;
import java.util.List;

public class ImageItemTouchCallback extends ItemTouchHelper.Callback {

    private int dragFlags;
    private int swipeFlags;
    private List<PublishImageBean> items;
    private PublishImageAdapter adapter;

    public ImageItemTouchCallback(PublishImageAdapter adapter) {
        this.adapter = adapter;
        // The list is fetched once here, so onMove edits whatever list getImages returned at
        // construction.
        this.items = adapter.getImages();
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            dragFlags = ItemTouchHelper.DOWN | ItemTouchHelper.UP | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            swipeFlags = 0;
        } else if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            // In a grid only view type 2 can be dragged, while in a staggered grid every item can.
            // With any other layout manager neither branch runs, and the flags from the previous
            // call (initially zero) are reused.
            if (recyclerView.getAdapter().getItemViewType(viewHolder.getAdapterPosition()) == 2) {
                dragFlags = ItemTouchHelper.DOWN | ItemTouchHelper.UP | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            } else {
                dragFlags = 0;
            }
            swipeFlags = 0;
        }
        return makeMovementFlags(dragFlags, swipeFlags);

    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        // showType 1 items cannot be moved or replaced
        if (items.get(to).showType == 1) {
            // Returning true without swapping leaves both the list and the adapter unchanged for
            // this step.
            return true;
        }
        if (items.get(from).showType == 1) {
            return true;
        }
        // Swapping neighbour by neighbour shifts the items in between. For example, moving from 1
        // to 3 swaps 1-2 and then 2-3, so the dragged item lands at 3 and the old items 2 and 3
        // move to 1 and 2.
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(items, i, i - 1);
            }
        }
        adapter.notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
