package com.evmeto.module.rn.nativeviews.recyclerview;

import android.content.Context;

import com.facebook.react.views.view.ReactViewGroup;

/**
 * One item of an RCTRecyclerView as JS renders it: a React view that knows which list position it
 * shows (the itemIndex prop).
 */
public class RCTRecyclerItemView extends ReactViewGroup {

    private int itemIndex;

    public RCTRecyclerItemView(Context context) {
        super(context);
    }

    public int getItemIndex() {
        return itemIndex;
    }

    public void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }
}
