/*
 * ViewPager that catches exceptions thrown by the framework's touch handling and reports the event
 * as unhandled instead. It can also stop intercepting touches, so its children keep the gestures
 * and paging by swipe stops.
 */
package com.evmeto.previewimage.module_image_preview.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager {

    /**
     * When false, onInterceptTouchEvent always returns false, so the pager never takes a gesture
     * from its child; events that reach onTouchEvent are still handled.
     */
    private boolean slideEnabled = true;

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlide(boolean slide) {
        slideEnabled = slide;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;
        try {
            // An IllegalArgumentException from the framework is printed and the event counts as
            // not consumed (false).
            result = super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;
        try {
            if (slideEnabled) {
                result = super.onInterceptTouchEvent(ev);
            }
        } catch (IllegalArgumentException e) {
            // errors from ViewPager's touch handling are ignored
        } catch (ArrayIndexOutOfBoundsException e) {
        }
        return result;
    }
}
