package com.evmeto.comment.widget.multitypeadapter.base;

import android.support.v7.widget.RecyclerView;

/**
 * An adapter that tells the item view of a position when its holder is attached.
 */
public interface ICoustomAdapter {
    void dispatchViewAttached(RecyclerView.ViewHolder viewHolder, int position);
}
