/*
 * Router-registered implementation of the home module API that other modules use to reach home
 * screens. Each method starts an activity except openHome, which only raises the recommend
 * data-changed flag.
 */
package com.dranorex.module.home;

import android.content.Context;
import android.content.Intent;

import com.evmeto.lib.dyrouter.annotation.Route;
import com.dranorex.api.home.IModuleHomeApi;
import com.dranorex.module.home.activity.RnCircleActivity;
import com.dranorex.module.home.activity.RnLoginActivity;
import com.dranorex.module.home.base.RecDataChangeManager;
import com.dranorex.module.home.view.HomeActivity;

@Route
public class MHomeProvider implements IModuleHomeApi {
    @Override
    public void openHomeWithContext(Context context) {
        // The intent targets HomeActivity but is started from the caller's context exactly as
        // given, with no extra flags added.
        Intent intent = new Intent(context.getApplicationContext(),HomeActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void openHome() {
        RecDataChangeManager.getInstance().setDataChanged(true);
    }

    @Override
    public void openHomeActivity(Context context) {
        RnLoginActivity.start(context);
    }

    @Override
    public void openHomeWithTab(Context context, String targetGroupId) {
        RnCircleActivity.start(context,targetGroupId);
    }

}
