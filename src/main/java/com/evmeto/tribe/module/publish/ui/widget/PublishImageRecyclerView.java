/*
 * RecyclerView subclass that only forwards the three standard view constructors to RecyclerView.
 * It can be created in code or inflated from XML with or without a style, and adds no behavior of
 * its own.
 */
package com.evmeto.tribe.module.publish.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class PublishImageRecyclerView
    extends RecyclerView{


    public PublishImageRecyclerView(Context context) {
        super(context);

    }

    public PublishImageRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PublishImageRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
