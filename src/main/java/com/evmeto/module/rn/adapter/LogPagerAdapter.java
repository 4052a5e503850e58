/*
 * Pages log lists in a ViewPager: each tab entry gets a newly built LogListView for its tab type.
 * The view is added to the container and used directly as the page key, which isViewFromObject
 * checks by identity. destroyItem removes the view, so returning to a page builds a new list.
 * createTabView supplies the header label for the tab strip.
 */
package com.evmeto.module.rn.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evmeto.module.debug.R;
import com.evmeto.module.rn.data.LogTabInfo;
import com.evmeto.module.rn.view.LogListView;

import java.util.List;

public class LogPagerAdapter extends PagerAdapter implements TabPagerAdapter {

    private Context context;
    private List<LogTabInfo> tabs;
    private LayoutInflater inflater;

    public LogPagerAdapter(Context context, List<LogTabInfo> tabs) {
        this.context = context;
        this.tabs = tabs;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Uses the container's context for the page view; the stored context only serves the
        // inflater.
        Context context = container.getContext();
        LogTabInfo tab = tabs.get(position);
        LogListView listView = new LogListView(context, tab.tabType);
        container.addView(listView);
        return listView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public View createTabView(ViewGroup parent, int position) {
        LogTabInfo tab = tabs.get(position);
        View v = inflater.inflate(R.layout.rn_debug_log_tab, parent, false);
        ((TextView) v.findViewById(R.id.tv_tab)).setText(tab.label);
        parent.addView(v);
        return v;
    }
}
