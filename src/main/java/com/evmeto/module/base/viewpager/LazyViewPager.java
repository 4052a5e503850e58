/*
 * ViewPager that adds a parked fragment from a LazyFragmentPagerAdapter as soon as a drag reveals
 * enough of its page, instead of waiting for that page to become current. The threshold is a
 * fraction of a page width, 0.01 by default.
 */
package com.evmeto.module.base.viewpager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class LazyViewPager extends ViewPager {
    private static final float DEFAULT_LAZY_OFFSET = 0.01f;

    private float initLazyItemOffset = DEFAULT_LAZY_OFFSET;
    private LazyFragmentPagerAdapter lazyAdapter;

    public LazyViewPager(Context context) {
        super(context);
    }

    public LazyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInitLazyItemOffset(float offset) {
        // Values outside (0, 1] are ignored, and the previous threshold is kept.
        if (offset > 0 && offset <= 1) {
            this.initLazyItemOffset = offset;
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // Any other adapter type clears the reference, which turns off lazy adding in
        // onPageScrolled.
        lazyAdapter = adapter instanceof LazyFragmentPagerAdapter ? ((LazyFragmentPagerAdapter)adapter) : null;
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }

    @Override
    protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (lazyAdapter != null) {
            // A position equal to the current item means the next page, position + 1, is coming
            // into view; e.g. an offset of 0.02 passes the 0.01 default.
            if (getCurrentItem() == position) {
                final int toPosition = position + 1;
                if (positionOffset >= initLazyItemOffset && lazyAdapter.hasLazyFragment(toPosition)) {
                    // Wraps the add in its own update so finishUpdate commits it at once.
                    lazyAdapter.startUpdate(this);
                    Fragment fragment = lazyAdapter.createFragment(this, position);
                    lazyAdapter.restoreFragment(this, toPosition, fragment);
                    lazyAdapter.finishUpdate(this);
                }
            } else if (getCurrentItem() > position) {
                if (1 - positionOffset >= initLazyItemOffset &&  lazyAdapter.hasLazyFragment(position)) {
                    lazyAdapter.startUpdate(this);
                    Fragment fragment = lazyAdapter.createFragment(this, position);
                    lazyAdapter.restoreFragment(this, position, fragment);
                    lazyAdapter.finishUpdate(this);
                }
            }
        }
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }
}
