/*
 * Gives every RecyclerView item the same spacing on all four sides.
 */
package com.evmeto.tribe.module.publish.decoration;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evmeto.lib.utils.DYDensityUtils;

public class PublishImageDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int horizontal = DYDensityUtils.dip2px(12f);
        int top = DYDensityUtils.dip2px(12f);
        // Each side gets half of 12dp, so two neighbouring items are 6dp + 6dp = 12dp apart, while
        // items at the list edge sit 6dp from it.
        outRect.set(horizontal / 2, top / 2, horizontal / 2, top / 2);
    }
}
