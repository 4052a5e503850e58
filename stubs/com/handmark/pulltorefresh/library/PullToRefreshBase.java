/*
 * Stand-in for the PullToRefresh library (com.handmark.pulltorefresh), which no package registry
 * serves. It holds only what the app's code uses: the two-way refresh listener.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public PullToRefreshBase(Context context) {
        super(context);
    }

    /**
     * Told when the user pulls down from the top or up from the bottom to refresh.
     */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }
}
