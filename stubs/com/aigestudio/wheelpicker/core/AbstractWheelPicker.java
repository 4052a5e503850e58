// Stands in for cn.aigestudio.wheelpicker:WheelPicker 1.0.3 (not served by Maven Central): a view
// that shows a list of texts, one of them current, chosen by dragging up or down.
package com.aigestudio.wheelpicker.core;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractWheelPicker extends View {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;

    protected List<String> data = new ArrayList<>();
    protected int itemIndex;
    protected int itemSpace;
    protected int textColor;
    protected int curTextColor;
    protected int textSize;
    protected int state = SCROLL_STATE_IDLE;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private OnWheelChangeListener listener;
    private float downY;
    private int downIndex;

    public AbstractWheelPicker(Context context) {
        super(context);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnWheelChangeListener(OnWheelChangeListener listener) {
        this.listener = listener;
    }

    public void setData(List<String> data) {
        this.data = data;
        itemIndex = Math.max(0, Math.min(itemIndex, data.size() - 1));
        invalidate();
    }

    public void setItemIndex(int index) {
        itemIndex = index;
        invalidate();
    }

    public void setItemSpace(int space) {
        itemSpace = space;
        requestLayout();
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    public void setCurrentTextColor(int color) {
        curTextColor = color;
        invalidate();
    }

    public void setTextSize(int size) {
        textSize = size;
        paint.setTextSize(size);
        requestLayout();
    }

    protected int itemHeight() {
        return textSize + itemSpace;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downIndex = itemIndex;
                changeState(SCROLL_STATE_DRAGGING);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (listener != null) {
                    listener.onWheelScrolling(0, event.getY() - downY);
                }
                moveTo(event.getY());
                return true;
            // On release this stub selects the item under the finger at once and reports it, with
            // no fling or settling scroll. The library instead keeps the wheel scrolling after a
            // throw and reports the item only where it stops.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveTo(event.getY());
                changeState(SCROLL_STATE_IDLE);
                if (listener != null && !data.isEmpty()) {
                    listener.onWheelSelected(itemIndex, data.get(itemIndex));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(float y) {
        if (data.isEmpty() || itemHeight() <= 0) {
            return;
        }
        int index = downIndex - Math.round((y - downY) / itemHeight());
        itemIndex = Math.max(0, Math.min(index, data.size() - 1));
        invalidate();
    }

    private void changeState(int newState) {
        if (state != newState) {
            state = newState;
            if (listener != null) {
                listener.onWheelScrollStateChanged(newState);
            }
        }
    }

    public interface OnWheelChangeListener {
        void onWheelScrolling(float deltaX, float deltaY);

        void onWheelSelected(int index, String data);

        void onWheelScrollStateChanged(int state);
    }
}
