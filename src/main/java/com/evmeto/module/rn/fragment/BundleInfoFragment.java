/*
 * Lists the React host's bundle infos in a RecyclerView tab, sorted by state. The base class calls
 * initContentView once the fragment_bundle_info layout is inflated. It wires a divider-separated
 * list to an adapter that shares the bundleInfos list, then loads the data. Later visible hints
 * reload it, and loadBundleInfos refills that shared list in place before notifying the adapter.
 */
package com.evmeto.module.rn.fragment;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evmeto.module.debug.R;
import com.evmeto.module.rn.DYReactApplication;
import com.evmeto.module.rn.adapter.BundleInfoAdapter;
import com.evmeto.module.rn.update.DYBundleInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BundleInfoFragment extends BaseTabFragment {

    private RecyclerView recyclerView;
    private BundleInfoAdapter adapter;
    /**
     * Shared with the adapter, so it is refilled in place and never replaced.
     */
    private List<DYBundleInfo> bundleInfos = new ArrayList<>();

    @Override
    protected void initContentView(View inflate, Bundle savedInstanceState) {

        recyclerView = (RecyclerView) inflate.findViewById(R.id.recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        DividerItemDecoration itemDecoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);

        itemDecoration.setDrawable(activity.getResources().getDrawable(R.drawable.rn_debug_divider_vertical));

        recyclerView.addItemDecoration(itemDecoration);

        adapter = new BundleInfoAdapter(activity, bundleInfos);

        recyclerView.setAdapter(adapter);

        loadBundleInfos();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // recyclerView is null until initContentView runs, and that method does its own first
        // load.
        if (isVisibleToUser && recyclerView != null) {
            loadBundleInfos();
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_bundle_info;
    }

    private void loadBundleInfos() {
        bundleInfos.clear();
        bundleInfos.addAll(DYReactApplication.getInstance().getReactHost().getBundleInfos());
        // 排序
        Collections.sort(bundleInfos, new Comparator<DYBundleInfo>() {
            @Override
            public int compare(DYBundleInfo info1, DYBundleInfo info2) {
                return compareByState(info1, info2);
            }

            /**
             * 使用状态机中的状态做比较
             */
            public int compareByState(DYBundleInfo info1,
                                      DYBundleInfo info2) {
                // 按状态序号降序排列
                return info2.state.ordinal() - info1.state.ordinal();
            }
        });
        adapter.notifyDataSetChanged();
    }
}
