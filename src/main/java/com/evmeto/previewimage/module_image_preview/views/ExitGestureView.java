/*
 * downY and the dragging flag are shared by both touch methods: onInterceptTouchEvent records the
 * down and, on a qualifying move, takes the gesture, and onTouchEvent then moves every child by
 * the vertical distance and decides on release. On a swipe-out the content is left where the
 * finger released it.
 */
package com.evmeto.previewimage.module_image_preview.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Wraps the pager: a vertical drag moves the content with the finger and reports how much is left
 * (1 at rest, smaller the farther it goes). Let go beyond a quarter of the height it swipes out,
 * else it springs back. A drag starts only while the OnCanSwipeListener allows it.
 */
public class ExitGestureView extends FrameLayout {

    public interface OnCanSwipeListener {
        boolean canSwipe();
    }

    public interface OnSwipeListener {
        void onSwipeOut();

        void onSwipe(float percent);

        void onSwipeCancel();
    }

    private OnCanSwipeListener canSwipeListener;
    private OnSwipeListener swipeListener;
    /**
     * The platform distance a finger must move before a move counts as a drag.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * Set when onInterceptTouchEvent takes the gesture, so that onTouchEvent keeps moving the
     * content without checking the slop again.
     */
    private boolean dragging;

    public ExitGestureView(Context context) {
        this(context, null);
    }

    public ExitGestureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnGestureListener(OnCanSwipeListener listener) {
        this.canSwipeListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.swipeListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates, which do not change when the children are translated.
                downX = ev.getRawX();
                downY = ev.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getRawX() - downX;
                float dy = ev.getRawY() - downY;
                // Only a mostly vertical move, one finger, and only when the page allows it.
                if (ev.getPointerCount() == 1 && Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx) * 2
                        && (canSwipeListener == null || canSwipeListener.canSwipe())) {
                    // This is reached, for example, with dy 40 and dx 15 (40 > 2 × 15); with dx 25
                    // the move stays with the children.
                    dragging = true;
                    // Returning true takes the rest of the gesture away from the children and
                    // sends it to onTouchEvent.
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                // Returning true on a down keeps the later events of the gesture coming here when
                // no child took the down.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || Math.abs(ev.getRawY() - downY) > touchSlop) {
                    dragging = true;
                    float dy = ev.getRawY() - downY;
                    setContentOffset(dy);
                    if (swipeListener != null) {
                        // For example, a height of 1000 and dy -300 give 0.7; the max with 1
                        // avoids dividing by zero before layout.
                        swipeListener.onSwipe(1 - Math.abs(dy) / Math.max(1, getHeight()));
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        // A tap without a drag counts as a click only on up, not on cancel.
                        performClick();
                    }
                    return true;
                }
                dragging = false;
                float dy = ev.getRawY() - downY;
                // With a height of 1000, a release 260 px away swipes out and one 240 px away
                // springs back; without a swipe listener it always springs back.
                if (Math.abs(dy) > getHeight() / 4f && swipeListener != null) {
                    swipeListener.onSwipeOut();
                } else {
                    setContentOffset(0);
                    if (swipeListener != null) {
                        swipeListener.onSwipeCancel();
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private void setContentOffset(float dy) {
        for (int i = 0; i < getChildCount(); i++) {
            // Every child moves by the same amount while the view itself stays in place.
            getChildAt(i).setTranslationY(dy);
        }
    }
}
