/*
 * Hosts the home screen. On first creation it adds a HomeFragment to its container, and a floating
 * publish button opens the publish module through the router. Back presses go to BackPressedUtils
 * first and reach the default handling only when that dispatch returns false.
 */
package com.dranorex.module.home.view;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.View;

import com.evmeto.lib.dyrouter.api.DYRouter;
import com.evmeto.lib.utils.DYStatusBarUtil;
import com.evmeto.module.base.SoraActivity;
import com.evmeto.module.home.R;
import com.evmeto.sdk.player.vod.utils.BackPressedUtils;
import com.dranorex.api.publish.IModulePublishProvider;

public class HomeActivity extends SoraActivity implements View.OnClickListener {

    private FloatingActionButton publishButton;


    @Override
    public void onBackPressed() {
        if (!BackPressedUtils.dispatchBackPressed(this)) {
            super.onBackPressed();
        }
    }

    @Override
    public void initToolBar(int layoutId) {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setSwipeEnabled(false);

        DYStatusBarUtil.setStatusBarMode(getWindow(), true);
        // On recreation the fragment manager restores the existing HomeFragment, so adding it only
        // when there is no saved state avoids a duplicate. commitAllowingStateLoss lets the commit
        // go through even after state has been saved.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_home, HomeFragment.newInstance())
                    .commitAllowingStateLoss();
        }

        publishButton = findViewById(R.id.home_publish);
        publishButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.home_publish) {
            IModulePublishProvider provider = DYRouter.getInstance().navigation(IModulePublishProvider.class);
            // When the router yields no publish provider, the click does nothing.
            if (provider != null) {
                provider.openPublish(this);
            }
        }
    }
}
