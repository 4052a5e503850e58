/*
 * Feeds a caller-built list of page fragments to a ViewPager and takes each tab title from a
 * static array at the same position, so titles[0] labels fragments.get(0). The adapter only
 * indexes the list and never creates pages itself.
 */
package com.dranorex.module.home.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Adapter
 *
 */
public class HomePagerAdapter extends FragmentStatePagerAdapter {

    //tabTitle
    private static String[] titles = {"推荐", "广场"};

    private List<Fragment> fragments;

    public HomePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
