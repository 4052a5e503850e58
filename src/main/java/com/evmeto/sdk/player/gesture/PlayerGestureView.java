/*
 * Turns raw touches into player gestures. onTouchEvent does bookkeeping for each event, then feeds
 * it to a GestureDetector whose callbacks this view implements and forwards to an
 * OnPlayerViewGestureListener. A drag is classified once per gesture as left-half vertical,
 * right-half vertical or horizontal, and that mode holds until the next ACTION_DOWN resets it.
 * Horizontal drags are reported as whole steps of a fixed dp length while moving, and the final
 * step count is sent again on ACTION_UP. Without a listener, touches get the default View
 * handling.
 */
package com.evmeto.sdk.player.gesture;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.evmeto.lib.utils.DYDensityUtils;
import com.evmeto.sdk.player.listener.OnPlayerViewGestureListener;
import com.orhanobut.logger.MasterLog;

public class PlayerGestureView extends View implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {
    private static final int MODE_VERTICAL_LEFT = 0;
    private static final int MODE_VERTICAL_RIGHT = 1;
    private static final int MODE_HORIZONTAL = 2;
    private static final int MODE_IDLE = 3;
    private static final String TAG = "PlayerGestureView";
    private static final int SWIPE_DISTANCE_THRESHOLD = 100;
    private static final int FLING_VELOCITY_THRESHOLD = 200;
    private static final int SCROLL_STEP_DP = 5;
    private int stepPx; //每移动一格对应的像素
    private OnPlayerViewGestureListener listener;
    private int gestureMode = MODE_IDLE;
    private GestureDetector gestureDetector;
    private boolean hasPendingAdjust; //是否有未提交的横向滑动
    private int seekSteps; //横向滑动的格数

    public PlayerGestureView(Context context) {
        this(context, null);
    }

    public PlayerGestureView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerGestureView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestureDetector = new GestureDetector(getContext().getApplicationContext(), this);
        // Step length in pixels for the current density, e.g. 5 dp at density 2 gives 10 px.
        stepPx = DYDensityUtils.dip2px((float) SCROLL_STEP_DP);
    }

    public void setOnGestureListener(OnPlayerViewGestureListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        // Runs before the detector sees ACTION_DOWN, so the first onScroll of a new gesture starts
        // from MODE_IDLE and may pick any mode.
        this.resetGestureMode(event.getAction());
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                // A horizontal drag that ends back at zero steps sends no end event.
                if (seekSteps != 0 && hasPendingAdjust) {
                    listener.onHorizontalScrollEnd(seekSteps);
                    hasPendingAdjust = false;
                }
                // Re-enables long press that onDoubleTap may have turned off, so that block lasts
                // only until the finger lifts.
                gestureDetector.setIsLongpressEnabled(true);
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_CANCEL:
                // A new or cancelled gesture drops the step count, so a cancelled drag never
                // reports an end.
                hasPendingAdjust = false;
                seekSteps = 0;
                break;
        }

        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        // Fires only after the double-tap timeout passes with no second tap, so a double tap never
        // also yields a single tap.
        return listener != null && listener.onSingleTap();
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        boolean consume = listener != null && listener.onDoubleTap();
        // A consumed double tap stops the held second touch from turning into a long press until
        // ACTION_UP.
        gestureDetector.setIsLongpressEnabled(!consume);
        return consume;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        return true;
    }


    @Override
    public boolean onDown(MotionEvent event) {
        MasterLog.f(TAG, "Singlee onDown : " + event.getAction());
        if (listener != null) {
            listener.onTouchDown();
        }
        // Returning true here makes onTouchEvent return true for the down event, so this view
        // keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent event) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        MasterLog.f(TAG, "Singlee onSingleTapUp ");
        // Taps are reported through onSingleTapConfirmed instead, so the raw tap-up is left
        // unhandled.
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Direction is judged by total raw displacement since the down event, not by the step
        // since the last callback.
        if (Math.abs(e2.getRawY() - e1.getRawY()) > Math.abs(e2.getRawX() - e1.getRawX())) {
            // The side is picked by where the finger went down, compared with half the view width.
            if (e1.getX() < getWidth() / 2) {
                if (gestureMode == MODE_VERTICAL_LEFT || gestureMode == MODE_IDLE) {
                    gestureMode = MODE_VERTICAL_LEFT;
                    if (listener != null) {
                        // distanceY is the change since the previous scroll callback, positive
                        // when the finger moves up.
                        return listener.onLeftVerticalScroll((int) distanceY);
                    }
                }
            } else if (gestureMode == MODE_VERTICAL_RIGHT || gestureMode == MODE_IDLE) {
                gestureMode = MODE_VERTICAL_RIGHT;
                if (listener != null) {
                    return listener.onRightVerticalScroll((int) distanceY);
                }
            }
        } else if (gestureMode == MODE_HORIZONTAL || gestureMode == MODE_IDLE) {
            gestureMode = MODE_HORIZONTAL;
            float distance = e2.getX() - e1.getX();
            MasterLog.f(TAG, "Singlee onScroll el :" + e1.getAction() + "   e2 :" + e2.getAction());
            hasPendingAdjust = true;
            // Steps come from total x travel since down, truncated toward zero: with stepPx 10, 37
            // px right gives 3 and 37 px left gives -3. Each callback sends this running total,
            // not a delta.
            seekSteps = (int) (distance / stepPx);
            return listener != null && listener.onHorizontalScroll(seekSteps);
        }
        // Also reached when the gesture's locked mode differs from the direction now seen, so that
        // motion is ignored.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        if (listener != null) {
            listener.onLongPress();
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A left fling needs over 100 px of leftward travel and a horizontal speed over 200 px per
        // second; a right fling is the mirror case.
        if (e1.getX() - e2.getX() > SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityX) > FLING_VELOCITY_THRESHOLD) {
            return listener.onFlingLeft();
        } else if (e2.getX() - e1.getX() > SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityX) > FLING_VELOCITY_THRESHOLD) {
            return listener.onFlingRight();
        }
        return false;
    }

    /**
     * Only an exact ACTION_DOWN value clears the mode; other actions leave it locked.
     */
    public void resetGestureMode(int action) {
        if (action == MotionEvent.ACTION_DOWN) {
            gestureMode = MODE_IDLE;
        }
    }
}
