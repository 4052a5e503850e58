/*
 * Item spacing for a grid of bundle items: left and right half-gaps are chosen by position parity,
 * the first row gets no top gap, and the last row gets a full gap below.
 */
package com.evmeto.module.rn.view;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

public class SwitchBundleItemDecoration extends RecyclerView.ItemDecoration {

    private int verticalSpacing;
    private int horizontalSpacing;


    public SwitchBundleItemDecoration(int horizontalSpacing, int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
        this.horizontalSpacing = horizontalSpacing;
    }

    private boolean isFirstRow(int pos, int spanCount) {
        return pos < spanCount;
    }

    private boolean isLastRow(int pos, int spanCount, int count) {
        // Rows are pos / spanCount; with spanCount 2 and 5 items, only position 4 is in the last
        // row. An empty adapter counts as the last row.
        return (count <= 0) || ((pos / spanCount) == ((count - 1) / spanCount));
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        //定义每一列需要的间隔
        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        int count = parent.getAdapter().getItemCount();
        // Parity picks the side, which fits a two-column grid. With horizontalSpacing 20 and
        // verticalSpacing 10, position 0 gets (0, 0, 10, 5) and position 3 of 5 gets (10, 5, 0,
        // 5).
        if (itemPosition % 2 == 0) {
            outRect.set(0, isFirstRow(itemPosition, spanCount) ? 0 : verticalSpacing / 2,
                    horizontalSpacing / 2, isLastRow(itemPosition, spanCount, count) ? verticalSpacing : verticalSpacing / 2);
        } else {
            outRect.set(horizontalSpacing / 2, isFirstRow(itemPosition, spanCount) ? 0 : verticalSpacing / 2,
                    0, isLastRow(itemPosition, spanCount, count) ? verticalSpacing : verticalSpacing / 2);
        }
    }
}
