/*
 * Starts the React Native host activities and plain activities from native code. Every React
 * launcher builds an Intent whose "REACT_BUNDLE" extra holds a "screen" string and the REACT_ROOT
 * view type. The "screen" string is the module and component names joined by a dot. The short
 * methods fill in default slide animations or an empty Bundle and delegate to the longer ones. A
 * Context that is not an Activity gets FLAG_ACTIVITY_NEW_TASK, because Android needs a new task to
 * start an activity from such a context.
 */
package com.evmeto.module.rn.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evmeto.module.rn.DYReactActivity;
import com.evmeto.module.rn.DYReactTransActivity;
import com.evmeto.module.rn.common.DYRnViewType;
import com.evmeto.sdk.rn.R;

import javax.annotation.Nullable;

public class DYRnActivityHelper {

    /**
     * Uses side_right_in and side_left_out; for example, moduleName "Home" and componentName
     * "Main" open screen "Home.Main".
     */
    public static void openReactScreen(Context context, @Nullable String moduleName, @Nullable String componentName) {
        int defaultEnterAnimResId = R.anim.side_right_in;
        int defaultExitAnimResId = R.anim.side_left_out;
        openReactScreenWithAnim(context, moduleName, componentName, defaultEnterAnimResId, defaultExitAnimResId);
    }

    public static void openReactScreenWithBundle(Context context, @Nullable String moduleName, @Nullable String componentName, @Nullable Bundle data) {
        int defaultEnterAnimResId = R.anim.side_right_in;
        int defaultExitAnimResId = R.anim.side_left_out;
        openReactScreenWithBundleAnim(context, moduleName, componentName, data != null ? data : new Bundle(), defaultEnterAnimResId, defaultExitAnimResId);
    }

    /**
     * overridePendingTransition must directly follow startActivity to apply to this launch, and it
     * exists only on Activity, so a non-Activity context opens the screen without an overridden
     * transition.
     */
    public static void openReactScreenWithAnim(Context context, @Nullable String moduleName, @Nullable String componentName, int enterAnimResId, int exitAnimResId) {
        Intent intent = new Intent(context, DYReactActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("screen", moduleName.concat(".").concat(componentName));
        bundle.putInt("type", DYRnViewType.REACT_ROOT.getType());
        intent.putExtra("REACT_BUNDLE", bundle);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(enterAnimResId, exitAnimResId);
        }
    }

    /**
     * Writes "screen" and "type" into the caller's Bundle itself, replacing any values already
     * under those keys, so data must be non-null and still holds both keys after the call.
     */
    public static void openReactScreenWithBundleAnim(Context context, @Nullable String moduleName, @Nullable String componentName, Bundle data, int enterAnimResId, int exitAnimResId) {
        Intent intent = new Intent(context, DYReactActivity.class);
        data.putString("screen", moduleName.concat(".").concat(componentName));
        data.putInt("type", DYRnViewType.REACT_ROOT.getType());
        intent.putExtra("REACT_BUNDLE", data);

        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    /**
     * Same launch as openReactScreenWithBundle but targets DYReactTransActivity; a null data
     * becomes an empty Bundle before the screen and type keys are added.
     */
    public static void openReactTransScreenWithBundle(Context context, @Nullable String moduleName, @Nullable String componentName, @Nullable Bundle data) {
        int defaultEnterAnimResId = R.anim.side_right_in;
        int defaultExitAnimResId = R.anim.side_left_out;
        openReactTransScreenWithBundleAnim(context, moduleName, componentName, data != null ? data : new Bundle(), defaultEnterAnimResId, defaultExitAnimResId);
    }

    public static void openReactTransScreenWithBundleAnim(Context context, @Nullable String moduleName, @Nullable String componentName, Bundle data, int enterAnimResId, int exitAnimResId) {
        Intent intent = new Intent(context, DYReactTransActivity.class);
        data.putString("screen", moduleName.concat(".").concat(componentName));
        data.putInt("type", DYRnViewType.REACT_ROOT.getType());
        intent.putExtra("REACT_BUNDLE", data);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Takes an Activity because startActivityForResult delivers the result back to it, tagged with
     * requestCode; no new-task flag is added here.
     */
    public static void openReactScreenForResult(Activity context, int requestCode, @Nullable String moduleName, @Nullable String componentName) {
        Intent intent = new Intent(context, DYReactActivity.class);
        String fullScreen = moduleName.concat(".").concat(componentName);
        Bundle bundle = new Bundle();
        bundle.putString("screen", fullScreen);
        bundle.putInt("type", DYRnViewType.REACT_ROOT.getType());
        intent.putExtra("REACT_BUNDLE", bundle);
        context.startActivityForResult(intent, requestCode);
        context.overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
    }

    /**
     * Like openReactScreenForResult, but the keys go into the caller's Bundle, which must be
     * non-null and keeps the added keys.
     */
    public static void openReactScreenForResultWithBundle(Activity context, int requestCode, @Nullable String moduleName, @Nullable String componentName, Bundle data) {
        Intent intent = new Intent(context, DYReactActivity.class);

        data.putString("screen", moduleName.concat(".").concat(componentName));
        data.putInt("type", DYRnViewType.REACT_ROOT.getType());
        intent.putExtra("REACT_BUNDLE", data);

        context.startActivityForResult(intent, requestCode);
        context.overridePendingTransition(R.anim.side_right_in, R.anim.side_left_out);
    }

    /**
     * Starts activityClass with no extras, passing along the default slide animation ids.
     */
    public static void openActivity(Context context, Class<? extends Activity> activityClass) {
        int defaultEnterAnimResId = R.anim.side_right_in;
        int defaultExitAnimResId = R.anim.side_left_out;
        openActivityWithAnim(context, activityClass, defaultEnterAnimResId, defaultExitAnimResId);
    }

    public static void openActivityWithAnim(Context context, Class<? extends Activity> activityClass, int enterAnimResId, int exitAnimResId) {
        Intent intent = new Intent(context, activityClass);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


}
