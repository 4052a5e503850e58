/*
 * Starts activities from an Activity or a support Fragment with a right-to-left slide transition.
 * Two methods differ: startActivityWithoutAnim keeps the system default, and startActivityWithAnim
 * takes the caller's animations.
 */
package com.evmeto.module.base.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evmeto.module.base.R;

public class SwitchUtil {
	public static void startActivity(Activity mContext, Class<? extends Activity> clazz) {
		mContext.startActivity(new Intent(mContext, clazz));
		// overridePendingTransition must come right after startActivity to apply to this launch.
		mContext.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_from_left);
	}

	public static void startActivityWithBundle(Activity mContext, Class<? extends Activity> clazz, Bundle bundle) {
		// The bundle goes straight to putExtras here, whereas startActivityForResult and
		// startActivityWithAnim skip a null bundle.
		mContext.startActivity(new Intent(mContext, clazz).putExtras(bundle));
		mContext.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_from_left);
	}

	public static void startActivityWithoutAnim(Activity mContext, Class<? extends Activity> clazz, Bundle bundle) {
		mContext.startActivity(new Intent(mContext, clazz).putExtras(bundle));
	}

	public static void startActivityWithIntent(Activity mContext, Intent intent) {
		mContext.startActivity(intent);
		mContext.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_from_left);
	}

	public static void startActivityForResultDefault(Activity mContext, Class<? extends Activity> clazz, Bundle bundle) {
		// Uses the fixed request code 6, which the caller's onActivityResult must match.
		startActivityForResult(mContext, clazz, bundle, 6);
	}

	public static void startActivityForResult(Activity mContext, Class<? extends Activity> clazz, Bundle bundle, int type) {
		Intent intent = new Intent(mContext, clazz);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// type is the request code handed back to onActivityResult of mContext.
		mContext.startActivityForResult(intent, type);
		mContext.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_from_left);
	}

	public static void startFragmentActivity(Fragment mFragment, Class<? extends Activity> clazz) {
		// The fragment must be attached, because its host activity supplies both the intent
		// context and the transition.
		mFragment.startActivity(new Intent(mFragment.getActivity(), clazz));
		mFragment.getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_from_left);
	}

	public static void startFragmentActivityWithBundle(Fragment mFragment, Class<? extends Activity> clazz, Bundle bundle) {
		mFragment.startActivity(new Intent(mFragment.getActivity(), clazz).putExtras(bundle));
		mFragment.getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_from_left);
	}

	public static void startActivityWithAnim(Activity mContext, Class<? extends Activity> clazz, Bundle bundle,
			int enterAnim, int exitAnim) {
		Intent intent = new Intent(mContext, clazz);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		mContext.startActivity(intent);
		// enterAnim and exitAnim are animation resource ids; by the platform rule, 0 means no
		// animation.
		mContext.overridePendingTransition(enterAnim, exitAnim);
	}

}
