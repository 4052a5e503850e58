/*
 * Lets a pager adapter build and attach each tab's header view.
 */
package com.evmeto.module.rn.adapter;

import android.view.View;
import android.view.ViewGroup;

public interface TabPagerAdapter {
    View createTabView(ViewGroup parent, int position);
}
