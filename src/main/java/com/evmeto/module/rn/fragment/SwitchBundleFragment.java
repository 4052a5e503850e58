/*
 * Builds the rows once, when the content view is created. Each DYBundleInfo from the React host
 * gives its loaded config: the local one, or else the remote. Bundles with neither are skipped.
 * The target is the remote config, or else the loaded one. Rows whose versionCodes differ get
 * state 1, the rest state 0.
 */
package com.evmeto.module.rn.fragment;

import android.os.Bundle;
import android.view.View;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.evmeto.module.debug.R;
import com.evmeto.module.rn.DYReactApplication;
import com.evmeto.module.rn.adapter.SwitchBundleGridAdapter;
import com.evmeto.module.rn.data.SwitchBundleInfo;
import com.evmeto.module.rn.update.DYBundleInfo;
import com.evmeto.module.rn.update.RnPackageConfig;
import com.evmeto.module.rn.view.SwitchBundleItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * The bundle switch tab: one grid cell per known bundle, comparing the target config (remote when
 * known) with the loaded one. Typing a version name in a cell looks that version up.
 */
public class SwitchBundleFragment extends BaseTabFragment {
    private final List<SwitchBundleInfo> bundles = new ArrayList<>();
    private SwitchBundleGridAdapter adapter;

    @Override
    protected void initContentView(View inflate, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflate.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        recyclerView.addItemDecoration(new SwitchBundleItemDecoration(8, 8));
        // The adapter holds this same list object, so loadBundles must refill it in place rather
        // than assign a new list.
        adapter = new SwitchBundleGridAdapter(activity, bundles);
        recyclerView.setAdapter(adapter);
        // Runs after the adapter exists, because loadBundles ends by notifying it.
        loadBundles();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_bundle_info;
    }

    private void loadBundles() {
        bundles.clear();
        for (DYBundleInfo bundleInfo : DYReactApplication.getInstance().getReactHost().getBundleInfos()) {
            // The local config wins, since it is the one that was loaded.
            RnPackageConfig current = bundleInfo.localConfig != null ? bundleInfo.localConfig : bundleInfo.remoteConfig;
            if (current == null) {
                continue;
            }
            SwitchBundleInfo info = new SwitchBundleInfo();
            info.currentConfig = toConfig(current);
            info.targetConfig = toConfig(bundleInfo.remoteConfig != null ? bundleInfo.remoteConfig : current);
            // A local versionCode of 12 against a remote 15 gives state 1. With no remote config
            // the target copies the current config, so the state is 0.
            info.state = info.targetConfig.versionCode != info.currentConfig.versionCode ? 1 : 0;
            bundles.add(info);
        }
        adapter.notifyDataSetChanged();
    }

    private static SwitchBundleInfo.Config toConfig(RnPackageConfig config) {
        // The JSON round trip gives a fresh Config copy of the fields. Fields the source lacks,
        // such as branch and updated_time on a plain RnPackageConfig, stay null.
        return JSON.parseObject(JSON.toJSONString(config), SwitchBundleInfo.Config.class);
    }
}
