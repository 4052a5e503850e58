/*
 * A RelativeLayout that keeps its corner radii, stroke width and colour, clip flags and checked
 * state in one RCHelper. Setters write into the helper and call invalidate, which rebuilds the
 * helper's path before redrawing. When clipBackground is set, drawing clips the background to that
 * path, and the helper paints over the children in all cases. Touches that start outside the
 * helper's clip region are refused.
 */
package com.dranorex.api.group.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import com.dranorex.api.group.view.help.RCAttrs;
import com.dranorex.api.group.view.help.RCHelper;

public class RCRelativeLayout extends RelativeLayout implements Checkable, RCAttrs {

    /**
     * Holds every value read below; it is created in the three-argument constructor, which the
     * other two delegate to.
     */
    RCHelper helper;

    public RCRelativeLayout(Context context) {
        this(context, null);
    }

    public RCRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RCRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        helper = new RCHelper();
        helper.loadAttributes(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        helper.setSize(this, w, h);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children and helper.draw share one offscreen layer limited to helper.bounds, and
        // restore then merges that layer into the canvas.
        canvas.saveLayer(helper.bounds, null, Canvas.ALL_SAVE_FLAG);
        super.dispatchDraw(canvas);
        helper.draw(canvas);
        canvas.restore();
    }

    @Override
    public void draw(Canvas canvas) {
        // With clipBackground set, the background is drawn through helper.path; save and restore
        // keep that clip from affecting later drawing.
        if (helper.clipBackground) {
            canvas.save();
            canvas.clipPath(helper.path);
            super.draw(canvas);
            canvas.restore();
        } else {
            super.draw(canvas);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean consume = false;
        switch (event.getAction()) {
            // Returning false for a down event outside the region means the parent sends this view
            // no further events for that gesture.
            case MotionEvent.ACTION_DOWN:
                // a press only starts inside the clipped area
                if (helper.clipRegion.contains((int) event.getX(), (int) event.getY())) {
                    refreshDrawableState();
                    consume = super.dispatchTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Clearing the pressed state first makes the refresh below recompute the stroke
                // colour from an unpressed state.
                setPressed(false);
                refreshDrawableState();
                consume = super.dispatchTouchEvent(event);
                break;
            case MotionEvent.ACTION_UP:
                refreshDrawableState();
                consume = super.dispatchTouchEvent(event);
                break;
            default:
                consume = super.dispatchTouchEvent(event);
                break;

        }
        return consume;
    }


    @Override
    public void setClipBackground(boolean clip) {
        helper.clipBackground = clip;
        invalidate();
    }

    @Override
    public void setRoundAsCircle(boolean round) {
        helper.roundAsCircle = round;
        invalidate();
    }

    /**
     * cornerRadii holds x and y radius pairs in the order top-left, top-right, bottom-right,
     * bottom-left; for example, setRadius(8) sets every entry to 8.
     */
    @Override
    public void setRadius(int radius) {
        for (int i = 0; i < helper.cornerRadii.length; i++) {
            helper.cornerRadii[i] = radius;
        }
        invalidate();
    }

    /**
     * Writes both entries of the top-left pair so x and y match; setTopLeftRadius(12) gives
     * cornerRadii[0] and [1] the value 12.
     */
    @Override
    public void setTopLeftRadius(int radius) {
        helper.cornerRadii[0] = radius;
        helper.cornerRadii[1] = radius;
        invalidate();
    }

    @Override
    public void setTopRightRadius(int radius) {
        helper.cornerRadii[2] = radius;
        helper.cornerRadii[3] = radius;
        invalidate();
    }

    @Override
    public void setBottomLeftRadius(int radius) {
        helper.cornerRadii[6] = radius;
        helper.cornerRadii[7] = radius;
        invalidate();
    }

    @Override
    public void setBottomRightRadius(int radius) {
        helper.cornerRadii[4] = radius;
        helper.cornerRadii[5] = radius;
        invalidate();
    }

    @Override
    public void setStrokeWidth(int width) {
        helper.strokeWidth = width;
        invalidate();
    }

    @Override
    public void setStrokeColor(int color) {
        helper.strokeColor = color;
        invalidate();
    }

    /**
     * Every setter reaches here, so the path is rebuilt from the new values before the redraw; the
     * null check covers any call that arrives before the constructor assigns helper.
     */
    @Override
    public void invalidate() {
        if (helper != null) {
            helper.updatePath(this);
        }
        super.invalidate();
    }

    @Override
    public boolean isRoundAsCircle() {
        return helper.roundAsCircle;
    }

    @Override
    public boolean isClipBackground() {
        return helper.clipBackground;
    }

    /**
     * Each corner getter returns the x radius of its pair, which the setters keep equal to the y
     * radius.
     */
    @Override
    public float getTopLeftRadius() {
        return helper.cornerRadii[0];
    }

    @Override
    public float getTopRightRadius() {
        return helper.cornerRadii[2];
    }

    @Override
    public float getBottomLeftRadius() {
        return helper.cornerRadii[6];
    }

    @Override
    public float getBottomRightRadius() {
        return helper.cornerRadii[4];
    }

    @Override
    public int getStrokeWidth() {
        return helper.strokeWidth;
    }

    @Override
    public int getStrokeColor() {
        return helper.strokeColor;
    }

    /**
     * Each drawable state change lets the helper recompute the stroke colour for this view's
     * current state.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        helper.updateStrokeColor(this);
    }




    //////////////////////////////////////////////////////////////////////////
    // Checkable


    @Override
    public void setChecked(boolean checked) {
        // Only a real change refreshes the drawable state and notifies the listener, so setting
        // the same value twice fires once.
        if (helper.checked != checked) {
            helper.checked = checked;
            refreshDrawableState();
            if (helper.checkedChangeListener != null) {
                helper.checkedChangeListener.onCheckedChanged(this, helper.checked);
            }
        }
    }

    @Override
    public boolean isChecked() {
        return helper.checked;
    }

    @Override
    public void toggle() {
        setChecked(!helper.checked);
    }

    public void setOnCheckedChangeListener(RCHelper.OnCheckedChangeListener listener) {
        helper.checkedChangeListener = listener;
    }
}
