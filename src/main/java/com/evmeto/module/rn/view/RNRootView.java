/*
 * Frame layout that, when its context is a DYReactActivity, calls that activity's
 * runDelegateOnUiThread after each draw pass except the first; in any other context, drawing is
 * unchanged.
 */
package com.evmeto.module.rn.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evmeto.module.rn.DYReactActivity;

public class RNRootView extends FrameLayout {

    /**
     * Cleared on the first draw and never set again, so every later draw pass, not only the
     * second, runs the delegate.
     */
    private boolean initialDraw = true;

    public RNRootView(@NonNull Context context) {
        super(context);
    }

    public RNRootView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RNRootView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (getContext() != null && getContext() instanceof DYReactActivity) {
            // The first dispatchDraw is skipped, so the launch screen is hidden from the second draw
            // onward.
            if (initialDraw) {
                initialDraw = false;
            } else {
                ((DYReactActivity) getContext()).runDelegateOnUiThread();
            }

        }
    }
}
