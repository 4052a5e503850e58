/*
 * Shows a list of prebuilt views as pager pages. The object kept for each page is the view itself,
 * which isViewFromObject matches by identity.
 */
package com.evmeto.module.base.widget.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPager_Adapter extends PagerAdapter {

    private List<View> views;

    public ViewPager_Adapter(List<View> views) {
        super();
        this.views = views;
    }

    public void setViews(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Skips removal when setViews has swapped in a shorter list and the old position no longer
        // exists.
        if (getCount() > position){
            container.removeView(views.get(position));
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A view can have only one parent. Any previous parent is emptied first (removeAllViews
        // clears every child of it, not just this view), and then the view is inserted at index 0.
        ViewGroup viewParent = (ViewGroup) views.get(position).getParent();
        if (viewParent != null) {
            viewParent.removeAllViews();
        }
        container.addView(views.get(position), 0);
        return views.get(position);
    }
}
