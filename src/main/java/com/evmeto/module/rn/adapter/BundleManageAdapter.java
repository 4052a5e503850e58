/*
 * Backs a fragment pager with one tab per BundleTabInfo entry, creating each page's fragment from
 * the entry's class and building a matching text tab header. getItem caches fragments by position,
 * so repeat calls for a position return the same instance. createTabView inflates a header, fills
 * in the entry's title, attaches it to the given parent and returns it.
 */
package com.evmeto.module.rn.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evmeto.module.debug.R;
import com.evmeto.module.rn.data.BundleTabInfo;

import java.util.List;

public class BundleManageAdapter extends FragmentPagerAdapter implements TabPagerAdapter {

    private Context context;
    private List<BundleTabInfo> tabs;
    /**
     * Fragments keyed by tab position; getItem fills this lazily and nothing here ever clears it.
     */
    private SparseArray<Fragment> fragments;
    private LayoutInflater inflater;

    public BundleManageAdapter(Context context, FragmentManager fm, List<BundleTabInfo> tabs) {
        super(fm);
        this.context = context;
        this.tabs = tabs;
        fragments = new SparseArray<>();
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        BundleTabInfo tab = tabs.get(position);
        Fragment ret = fragments.get(position);
        if (ret == null) {
            // Created by class name with no arguments, so the fragment class needs the public
            // no-argument constructor that Fragment.instantiate requires.
            ret = Fragment.instantiate(context, tab.fragmentClass.getName(), null);
            fragments.put(position, ret);
        }
        return ret;
    }

    @Override
    public View createTabView(ViewGroup parent, int position) {
        BundleTabInfo tab = tabs.get(position);
        View v = inflater.inflate(R.layout.rn_debug_bundle_tab, parent, false);
        ((TextView) v.findViewById(R.id.tv_tab)).setText(tab.title);
        parent.addView(v);
        return v;
    }
}
