/*
 * Callbacks for a click or long click on a whole row, given the row's view, holder, bound item and
 * position.
 */
package com.evmeto.comment.widget.multitypeadapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, RecyclerView.ViewHolder holder, Object item, int position);

    boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Object item, int position);
}
