/*
 * A ReactRootView that reports load timing for one screen to the PerformanceMonitor singleton. It
 * sends its creation time when the React app starts, a time on each layout pass, and the unmount
 * time. The screen name is chosen once at start and is the key for all three calls.
 */
package com.evmeto.module.rn.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.evmeto.module.rn.performance.PerformanceMonitor;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;

import javax.annotation.Nullable;

public class BaseReactView extends ReactRootView {

    private static final String TAG = "ReactNativeJS";

    private String screenName;
    /**
     * Set when the view object is created, not when startReactApplication runs, so the time passed
     * to recordRoIn is the construction time.
     */
    private long startTime = System.currentTimeMillis();

    public BaseReactView(Context context) {
        this(context, null);
    }

    public BaseReactView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseReactView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void startReactApplication(ReactInstanceManager ctx, String moduleName, @Nullable Bundle startArgs) {
        super.startReactApplication(ctx, moduleName, startArgs);
        screenName = moduleName;

        // A non-null "screen" string in the start arguments overrides the module name as the
        // screen key.
        if (startArgs != null && startArgs.getString("screen") != null) {
            screenName = startArgs.getString("screen");
        }

        PerformanceMonitor.getInstance().recordRoIn(
                screenName,
                startTime);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // This runs on every layout pass, so the monitor may receive several layout times for one
        // screen. A layout that happens before startReactApplication passes a null name.
        PerformanceMonitor.getInstance().recordLayout(
                screenName,
                System.currentTimeMillis());
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
    }

    @Override
    public void unmountReactApplication() {
        super.unmountReactApplication();
        PerformanceMonitor.getInstance().finishLoad(
                screenName,
                System.currentTimeMillis());
    }

}
