/*
 * Base activity for the comment screens that adds a shared transition style, lazily held Rx
 * subscriptions, permission and network helpers, toast shortcuts and a time-based double-tap
 * check. onCreate stores the activity as context and caches the window's decor view. When
 * animations are enabled, it also plays the open transition and reads the theme's close
 * animations, which finish later replays. Subscriptions registered through addSubscription are
 * cleared in onDestroy.
 */
package com.evmeto.comment.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Toast;

import com.evmeto.comment.R;
import com.evmeto.comment.utils.ToastUtil;
import com.evmeto.ybutil.YbNetUtil;
import com.evmeto.ybutil.YbStatusBarImmerse;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class BaseFragmentActivity extends FragmentActivity {

    /**
     * Default period of time (protected double-click).
     */
    private static final int DOUBLE_CLICK_INTERVAL = 1000;
    /**
     * Set to this in onCreate and null before that.
     */
    protected Context context;
    protected CompositeSubscription subscriptions;

    /**
     * The window's decor view, cached in onCreate and returned by getRootView.
     */
    protected ViewGroup rootView;
    /**
     * Time of the last click, used for double-click detection
     */
    protected long lastClickTime = 0;
    /**
     * Close-animation resources read from the theme by loadCloseAnimations; they stay 0 if
     * animations were off during onCreate.
     */
    protected int enterAnim;
    protected int exitAnim;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        // Because this is checked only in onCreate, turning animations off later affects finish
        // alone.
        if (isAnimEnabled()) {
            overridePendingTransition(R.anim.comment_skip_in, R.anim.comment_skip_out);
            loadCloseAnimations();
        }

        rootView = (ViewGroup) getWindow().getDecorView();
    }

    /**
     * Initialized at construction, so it is already true when onCreate checks it unless changed
     * first.
     */
    private boolean animEnabled = true;

    protected boolean isAnimEnabled() {
        return animEnabled;
    }

    /**
     * Enables or disables the custom open/close transitions
     */
    public void setAnimEnabled(boolean animEnabled) {
        this.animEnabled = animEnabled;
    }

    public void addSubscription(Subscription sub) {
        // Created on first use and reused for every later subscription.
        if (subscriptions == null) {
            subscriptions = new CompositeSubscription();
        }
        subscriptions.add(sub);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    protected void setStatusBar(Activity activity, int statusBarColor, boolean isSetStatusBarText) {
        YbStatusBarImmerse.immerse(activity, statusBarColor, isSetStatusBarText);
    }


    /**
     * @param permission name of permission
     * @return true if enabled
     */
    public boolean checkPermission(@NonNull String permission) {
        return ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * request permission
     *
     * @param permissions names of the permissions
     * @param requestCode request code
     */
    public void requestPermissionsCompat(@NonNull String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    /**
     * judge the network is available
     *
     * @return wheather available
     */
    public boolean isNetworkAvailable() {
        return YbNetUtil.isNetworkAvailable();
    }

    // Judge whether double-click
    public boolean isDoubleClick() {

        long now = System.currentTimeMillis();
        long delta = now - lastClickTime;
        // Only a gap strictly between 0 and 1000 ms counts, and such a tap does not move
        // lastClickTime, so the window runs from the last accepted tap; taps at t, t+600 and
        // t+1100 give false, true, false. A zero or negative gap counts as a new single tap.
        if (0 < delta && delta < DOUBLE_CLICK_INTERVAL) {
            return true; //Double-click
        }
        lastClickTime = now;
        return false;
    }

    public void showToast(String msg) {
        // Null or empty messages are skipped without showing anything.
        if (!TextUtils.isEmpty(msg)) {
            ToastUtil.showToast(this, msg, Toast.LENGTH_SHORT);
        }
    }

    public void showToast(int resId) {
        ToastUtil.showToastRes(this, resId, Toast.LENGTH_SHORT);
    }

    public ViewGroup getRootView() {
        return rootView;
    }

    @Override
    public void finish() {
        super.finish();
        if (isAnimEnabled()) {
            // When both values are still 0, this asks for no transition animation at all.
            overridePendingTransition(enterAnim, exitAnim);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscriptions != null) {
            // clear unsubscribes every added subscription at once.
            subscriptions.clear();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Takes two lookups: first the theme's windowAnimationStyle resource, then that style's
     * activityCloseEnterAnimation and activityCloseExitAnimation; a missing value falls back to 0.
     */
    private void loadCloseAnimations() {
        //animation reverse 
        TypedArray typedArray = getTheme().obtainStyledAttributes(new int[]{
                android.R.attr.windowAnimationStyle
        });
        int resourceId = typedArray.getResourceId(0, 0);
        // Each TypedArray is recycled before the variable is reused for the second lookup.
        typedArray.recycle();

        typedArray = getTheme().obtainStyledAttributes(resourceId, new int[]{android.R.attr.activityCloseEnterAnimation, android.R.attr.activityCloseExitAnimation});
        enterAnim = typedArray.getResourceId(0, 0);
        exitAnim = typedArray.getResourceId(1, 0);
        typedArray.recycle();

    }

}
