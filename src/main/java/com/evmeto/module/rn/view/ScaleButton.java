/*
 * Button that turns touch drags into movement deltas for an OnScaledListener: a press reports
 * onPressStart, each move reports the raw-screen offset from the press point, and the parent is
 * kept from intercepting the gesture until it ends.
 */
package com.evmeto.module.rn.view;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ScaleButton extends AppCompatButton {

    private float downX;
    private float downY;

    interface OnScaledListener {
        void onPressStart();

        void onMove(float deltaX, float deltaY, MotionEvent event);
    }

    private OnScaledListener scaledListener;

    public ScaleButton(Context context) {
        this(context, null);
    }

    public ScaleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScaledListener(OnScaledListener listener) {
        this.scaledListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //禁止父布局拦截事件
                getParent().requestDisallowInterceptTouchEvent(true);
                downX = event.getRawX();
                downY = event.getRawY();
                if (scaledListener != null) {
                    scaledListener.onPressStart();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (scaledListener != null) {
                    // Raw screen coordinates are used, so moving the view does not shift the
                    // reference point; for example, a press at rawX 100 then a move to 130 gives
                    // deltaX 30.
                    scaledListener.onMove(event.getRawX() - downX, event.getRawY() - downY, event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);//事件结束，父类拦截事件
                break;
        }
        // Every event is consumed and super.onTouchEvent is never called, so the button's own
        // click and pressed-state handling does not run.
        return true;
    }
}
