/*
 * Tracks one gesture at a time across processTouchEvent calls. DOWN records the raw start point
 * and whether it falls inside the edge strip. MOVE turns tracking into dragging once the rightward
 * distance beats both the touch slop and the vertical distance. UP and CANCEL reset both flags.
 * The host feeds each touch event in and reads true as the drag owning that event; after release
 * the manager is gone, so every later event returns false.
 */
package com.evmeto.module.base.swipe;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Swipe-back: a drag that starts at the left edge and ends past a third of the screen width
 * closes the activity through onBackPressed.
 */
public class SwipeBackHelper {

    public interface SlideBackManager {
        Activity getSlideBackActivity();

        boolean isSlideBackEnabled();

        boolean isSlideBackAllowed();
    }

    /**
     * Edge width in dp; the constructor converts it once to pixels, so 20 dp at density 3 gives a
     * 60-pixel strip.
     */
    private static final int EDGE_DP = 20;

    private SlideBackManager manager;
    private final int edgeSize;
    private final int touchSlop;
    private boolean tracking;
    private boolean dragging;
    private float downX;
    private float downY;

    public SwipeBackHelper(SlideBackManager manager) {
        this.manager = manager;
        Activity activity = manager.getSlideBackActivity();
        edgeSize = (int) (EDGE_DP * activity.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    /**
     * Returns true while a swipe-back drag consumes the event.
     */
    public boolean processTouchEvent(MotionEvent event) {
        // The manager is checked again on every event, so a released or disabled manager lets each
        // event pass through untouched.
        if (manager == null || !manager.isSlideBackEnabled() || !manager.isSlideBackAllowed()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                // Raw X is in screen coordinates, so the strip is measured from the screen's left
                // edge, not the view's.
                tracking = downX <= edgeSize;
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (tracking && !dragging) {
                    float dx = event.getRawX() - downX;
                    // Once true, dragging holds until UP or CANCEL. With a touch slop of 24 px, dx
                    // 30 and dy 10 start a drag; dx 30 and dy 40 do not, and the next MOVE checks
                    // again.
                    dragging = dx > touchSlop && dx > Math.abs(event.getRawY() - downY);
                }
                return dragging;
            case MotionEvent.ACTION_UP:
                // Read before the reset so the return still reports that this gesture was
                // consumed.
                boolean wasDragging = dragging;
                tracking = false;
                dragging = false;
                if (wasDragging) {
                    Activity activity = manager.getSlideBackActivity();
                    int width = activity.getResources().getDisplayMetrics().widthPixels;
                    // With a width of 1080 px the finger must travel more than 360 px from the
                    // down point; a shorter drag still returns true but does not close the
                    // activity.
                    if (event.getRawX() - downX > width / 3f) {
                        activity.onBackPressed();
                    }
                }
                return wasDragging;
            case MotionEvent.ACTION_CANCEL:
                boolean consumed = dragging;
                tracking = false;
                dragging = false;
                return consumed;
            default:
                // Other actions, such as extra pointers, follow the current drag state.
                return dragging;
        }
    }

    public void release() {
        manager = null;
    }
}
