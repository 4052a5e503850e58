/*
 * Hosts the React Native tribe moments screen for one group. start packs the group id into the
 * intent, and onCreate rewrites the intent's REACT_BUNDLE before the base React activity reads it.
 */
package com.dranorex.module.home.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evmeto.module.rn.DYReactActivity;
import com.evmeto.module.rn.common.DYRnViewType;

public class RnCircleActivity extends DYReactActivity {
    public static final String GID_KEY = "gid";

    public static void start(Context cxt, String gid) {
        Intent intent = new Intent(cxt, RnCircleActivity.class);
        intent.putExtra(GID_KEY, gid);
        // Starting an activity from a non-Activity context requires the new-task flag.
        if (!(cxt instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        cxt.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keys already in the bundle are kept while screen, gid and type are overwritten. This has
        // to happen before super.onCreate.
        Bundle bundle = getIntent().getBundleExtra("REACT_BUNDLE");
        if (bundle == null) {
            bundle = new Bundle();
        }
        String gid = getIntent().getStringExtra(GID_KEY);
        bundle.putString("screen", "DYRNTribeMoments.TribeScreen");
        bundle.putString("gid", gid);
        bundle.putInt("type", DYRnViewType.REACT_ROOT.getType());
        getIntent().putExtra("REACT_BUNDLE", bundle);
        super.onCreate(savedInstanceState);
    }
}
