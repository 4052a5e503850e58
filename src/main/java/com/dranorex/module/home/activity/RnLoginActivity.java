/*
 * Hosts the React Native login screen. start launches it, and onCreate injects the screen name and
 * root view type into REACT_BUNDLE before the base activity is created. Results are forwarded to
 * the Umeng share SDK, and any pending login is cancelled on destroy.
 */
package com.dranorex.module.home.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evmeto.module.rn.DYReactActivity;
import com.evmeto.module.rn.common.DYRnViewType;
import com.evmeto.sdk.user.UserKit;
import com.umeng.socialize.UMShareAPI;

public class RnLoginActivity extends DYReactActivity {

    public static void start(Context cxt) {
        Intent intent = new Intent(cxt, RnLoginActivity.class);
        // Non-Activity contexts need FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(cxt instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        cxt.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getBundleExtra("REACT_BUNDLE");
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("screen", "DYRNTribeUserCenter.Login");
        bundle.putInt("type", DYRnViewType.REACT_ROOT.getType());
        getIntent().putExtra("REACT_BUNDLE", bundle);
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Authorization and share results for the Umeng SDK arrive through this callback and are
        // passed on after the base class handles them.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the screen by any route ends a login still in progress through UserKit.
        UserKit.cancelLogin();
    }
}
