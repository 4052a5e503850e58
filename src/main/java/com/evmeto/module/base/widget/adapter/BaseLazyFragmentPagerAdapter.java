/*
 * Gives a lazily loading pager adapter a fixed list of fragments and optional tab titles.
 * createFragment returns the stored fragment for a position, and getCount follows the list size.
 */
package com.evmeto.module.base.widget.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.evmeto.module.base.viewpager.LazyFragmentPagerAdapter;

import java.util.List;

public class BaseLazyFragmentPagerAdapter extends LazyFragmentPagerAdapter {
    /**
     * Fragments indexed by page position. Only the two-argument constructor sets this list, so an
     * adapter built with the one-argument constructor reports zero pages.
     */
    private List<Fragment> fragments2;
    private String[] pageTitles;

    public BaseLazyFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    protected Fragment createFragment(ViewGroup container, int position) {
        return fragments2.get(position);
    }

    public BaseLazyFragmentPagerAdapter(FragmentManager fm,List<Fragment> fragments) {
        super(fm);
        fragments2 = fragments;
    }

    public void setPageTitles(String[] pageTitles) {
        this.pageTitles = pageTitles;
    }

    @Override
    public int getCount() {
        return fragments2 == null ? 0 : fragments2.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (pageTitles == null) {
            return "";
        }
        // Titles may be fewer than pages. With three titles, position 3 or higher gets an empty
        // title instead of an index error.
        if (position < pageTitles.length) {
            return this.pageTitles[position];
        }
        return "";
    }

    public String[] getPageTitles() {
        return pageTitles;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE reports every page as gone, so after a data change the pager
        // asks for each page again rather than keeping the old one.
        return POSITION_NONE;
    }
}
