/*
 * Adds 8 pixels of space above and below every message item in a RecyclerView, with none on the
 * left or right.
 */
package com.evmeto.tribe.chatroom.view.adapter.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class MsgItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 8, 0, 8);
    }
}
