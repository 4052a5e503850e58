/*
 * Builds a vertical feed list and adds it as the last child of the given layout. The items go into
 * a feed adapter set to style 1, which is wrapped in a proxy adapter together with the optional
 * header views. Each call creates a video list controller for the new list. That controller
 * observes the fragment's lifecycle and receives every scroll state change and scroll offset of
 * that list.
 */
package com.dranorex.module.group.util;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dranorex.api.group.bean.GroupFeedBean;
import com.dranorex.module.group.view.GroupFeedAdapter;
import com.dranorex.module.group.view.GroupFeedProxyAdapter;
import com.dranorex.module.group.view.GroupFeedView;
import com.dranorex.module.group.vod.VodListController;

import java.util.List;
import java.util.Map;

/**
 * Single shared instance; each addGroupFeed call creates its own controller, which is kept only by
 * that feed and its fragment's lifecycle.
 */
public class GroupFeedHelper {
    private static final GroupFeedHelper instance = new GroupFeedHelper();

    public static GroupFeedHelper getInstance() {
        return instance;
    }

    private GroupFeedHelper() {
    }

    /**
     * 添加feed流列表
     */
    public void addGroupFeed(@NonNull ViewGroup parentLayout, @Nullable Map<Integer, View> headerViews, @NonNull List<GroupFeedBean> items, Fragment fragment) {
        GroupFeedAdapter groupFeedAdapter = new GroupFeedAdapter(parentLayout.getContext(), items);
        groupFeedAdapter.setStyle(1);
        GroupFeedProxyAdapter groupFeedProxyAdapter = new GroupFeedProxyAdapter(groupFeedAdapter, headerViews);
        GroupFeedView groupFeedView = new GroupFeedView(parentLayout.getContext());
        groupFeedView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        groupFeedView.setAdapter(groupFeedProxyAdapter);
        // The parent's context is cast to Activity, so the parent must be inflated with an
        // Activity context, or this throws ClassCastException.
        final VodListController vodListController = new VodListController((Activity) parentLayout.getContext(), groupFeedView);
        // The fragment parameter is not annotated but must not be null, since its lifecycle is
        // read here.
        fragment.getLifecycle().addObserver(vodListController);
        groupFeedView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Forwarding the state lets the controller react when scrolling starts and stops;
                // only the new state is passed, not the list.
                vodListController.onScrollStateChanged(newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                vodListController.onScrolled(dx, dy);
            }
        });
        // The adapter is already set above, but the list lays out nothing until this layout
        // manager is present.
        groupFeedView.setLayoutManager(new LinearLayoutManager(parentLayout.getContext()));
        parentLayout.addView(groupFeedView);

    }
}
