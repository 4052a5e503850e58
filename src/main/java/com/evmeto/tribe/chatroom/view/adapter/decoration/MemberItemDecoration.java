/*
 * Gives every member item in a RecyclerView 5 pixels of space on its left and right sides and none
 * above or below.
 */
package com.evmeto.tribe.chatroom.view.adapter.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class MemberItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(5, 0, 5, 0);
    }
}
