/*
 * Builds one tab per page of a ViewPager through its TabPagerAdapter and keeps the two in step
 * both ways: a tab click calls setCurrentItem, and the pager's page-change listener calls select,
 * which selects only the child whose index equals the shown page. setViewPager can be called
 * again, since it clears the old tabs and registers the same listener once.
 */
package com.evmeto.module.rn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import android.support.v4.view.ViewPager;

import com.evmeto.module.rn.adapter.TabPagerAdapter;

/**
 * A row of tabs for a ViewPager whose adapter is a TabPagerAdapter: a tap on a tab shows its
 * page, and the tab of the shown page is selected.
 */
public class TabLayout extends LinearLayout {

    /**
     * One shared instance, so removing it before adding it in setViewPager leaves it registered
     * only once on a pager.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener =
            new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    public TabLayout(Context context) {
        super(context);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(final ViewPager viewPager) {
        // Drops the tabs of an earlier call so they do not pile up.
        removeAllViews();
        // The cast requires the pager's adapter to be a TabPagerAdapter; any other adapter fails
        // here with a ClassCastException.
        TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();
        int count = viewPager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            // A final copy of i for the click listener, which runs later.
            final int position = i;
            adapter.createTabView(this, i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
        }
        viewPager.removeOnPageChangeListener(pageChangeListener);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // The listener fires only on later page changes, so the current page's tab is selected
        // here once.
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        // Child index is compared with page position, so this lines up only when the children are
        // the tabs in page order.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }
}
