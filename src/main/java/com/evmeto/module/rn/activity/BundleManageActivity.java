/*
 * Hosts a two-tab pager for inspecting React Native bundles. onCreate builds a list of tab
 * descriptors (a fragment class plus a title), hands it to BundleManageAdapter, and binds the
 * custom TabLayout to the ViewPager. initStatusBar makes the status bar translucent, so onCreate
 * pads the content below it. onDestroy broadcasts a destroyed event on the default EventBus for
 * subscribers to react to.
 */
package com.evmeto.module.rn.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;

import com.evmeto.lib.utils.DYStatusBarUtil;
import com.evmeto.module.base.SoraActivity;
import com.evmeto.module.debug.R;
import com.evmeto.module.rn.adapter.BundleManageAdapter;
import com.evmeto.module.rn.data.BundleTabInfo;
import com.evmeto.module.rn.event.BundleManageActivityDestroyedEvent;
import com.evmeto.module.rn.fragment.BundleInfoFragment;
import com.evmeto.module.rn.fragment.SwitchBundleFragment;
import com.evmeto.module.rn.view.TabLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class BundleManageActivity extends SoraActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<BundleTabInfo> tabInfos;
    private BundleManageAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int resId = R.layout.activity_bundle_manage;
        setContentView(resId);
        // On KitKat and later the status bar is translucent, so the content root gets top padding
        // equal to the status bar height to keep it from sliding under the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            findViewById(R.id.ll_content).setPadding(0, DYStatusBarUtil.getStatusBarHeight(getActivityContext()), 0, 0);
        }

        tabLayout = (TabLayout) findViewById(R.id.tl_bundle);

        viewPager = (ViewPager) findViewById(R.id.vp_bundle);

        // Tab order follows list order: index 0 is the bundle info page and index 1 is the bundle
        // switch page.
        tabInfos = new ArrayList<>();
        tabInfos.add(new BundleTabInfo(BundleInfoFragment.class, getString(R.string.rn_dev_bundle_info)));
        tabInfos.add(new BundleTabInfo(SwitchBundleFragment.class, getString(R.string.rn_dev_bundle_switch)));

        adapter = new BundleManageAdapter(this, getSupportFragmentManager(), tabInfos);
        viewPager.setAdapter(adapter);
        tabLayout.setViewPager(viewPager);
    }

    @Override
    protected void initViews() {
    }

    @Override
    public void initToolBar(int titleResID) {

    }

    @Override
    public void initStatusBar() {
        DYStatusBarUtil.setTranslucentStatus(getWindow(), true);
        // White on Marshmallow and later, gray on older releases.
        int color = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? Color.parseColor("#ffffff") : Color.parseColor("#ADADAD");
        DYStatusBarUtil.setStatusBarColor(this, color);
        DYStatusBarUtil.setStatusBarMode(getWindow(), true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posted after super.onDestroy, so subscribers hear of it once the activity's own teardown
        // has run.
        EventBus.getDefault().post(new BundleManageActivityDestroyedEvent());
    }
}
