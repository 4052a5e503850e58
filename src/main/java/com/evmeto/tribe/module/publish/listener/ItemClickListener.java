/*
 * Declares position-based click and long-click callbacks, plus an empty-click callback.
 */
package com.evmeto.tribe.module.publish.listener;

public interface ItemClickListener {
    void onItemClick(int position);

    void onItemLongClick(int position);

    void onEmptyClick();
}
