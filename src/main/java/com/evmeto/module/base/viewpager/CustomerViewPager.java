/*
 * A LazyViewPager whose swipe paging can be switched off. noScroll starts true, so user swipes are
 * ignored until setNoScroll(false), while setCurrentItem still changes pages from code.
 */
package com.evmeto.module.base.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomerViewPager extends LazyViewPager {
    private boolean noScroll = true;

    public CustomerViewPager(Context context) {
        super(context);
    }

    public CustomerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false declines the touch, so the pager never drags; interception is also
        // refused below, so children still receive events.
        if (noScroll)
            return false;
        else
            return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (noScroll)
            return false;
        else
            return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }
}
