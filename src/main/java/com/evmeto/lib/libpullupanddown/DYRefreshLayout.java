package com.evmeto.lib.libpullupanddown;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * The app's refresh layout: SmartRefreshLayout under the app's name, used in layouts with
 * DYPullHeader/DYPullFooter or the classic header.
 */
public class DYRefreshLayout extends SmartRefreshLayout {

    public DYRefreshLayout(Context context) {
        super(context);
    }

    public DYRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the refresh listener; a refresh begun less than timeLimit ms after the one before it
     * reaches no listener and just ends.
     */
    public void setOnRefreshListenerWithTimeLimit(final OnRefreshListener listener, final long timeLimit) {
        setOnRefreshListener(new OnRefreshListener() {
            private long lastRefresh;

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                long now = SystemClock.elapsedRealtime();
                if (lastRefresh != 0 && now - lastRefresh < timeLimit) {
                    refreshLayout.finishRefresh();
                    return;
                }
                lastRefresh = now;
                listener.onRefresh(refreshLayout);
            }
        });
    }

    /** Tells the listener, then starts a refresh as if pulled. */
    public void dyAutoRefresh(AutoRefreshListener listener) {
        if (listener != null) {
            listener.onAutoRefresh();
        }
        autoRefresh();
    }

    public interface AutoRefreshListener {
        void onAutoRefresh();
    }
}
