/*
 * Gets clicks and long clicks on views inside a row; ViewHolder.addOnClickListener passes the
 * adapter and the row's position.
 */
package com.evmeto.comment.widget.multitypeadapter.base;

import android.view.View;

import com.evmeto.comment.widget.multitypeadapter.MultiTypeAdapter;

public interface OnItemChildClickListener {
    void onItemChildClick(MultiTypeAdapter adapter, View view, int position);

    boolean onItemChildLongClick(MultiTypeAdapter adapter, View view, int position);
}
