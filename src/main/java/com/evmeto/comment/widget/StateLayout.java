/*
 * A FrameLayout that holds one content child plus optional error, loading, empty, login and custom
 * views, and shows one of them at a time. The error, loading, empty and login show methods inflate
 * a built-in layout when no view is stored. Each show method adds its view as a child on first
 * use, passes the old and new view to switchView, and records the new one as current. Every
 * addView and addViewInLayout path first calls rememberContentView, which takes the first ordinary
 * child as the content view. For that reason a state view must be stored in its field before it is
 * added.
 */
package com.evmeto.comment.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmeto.comment.R;

/**
 * The view of state.
 */

public class StateLayout extends FrameLayout implements View.OnClickListener {

    private OnViewRefreshListener refreshListener;

    public void setOnViewRefreshListener(OnViewRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    private View errorView;
    private View emptyView;
    private View loadingView;
    private View contentView;
    /**
     * The child now visible. It starts as the content view and is the view hidden by the next
     * switch.
     */
    private View currentView;
    /**
     * Image inside the loading view whose frame animation switchView starts and stops. It is
     * looked up again on each showLoading call.
     */
    private ImageView loadingImage;
    private View loginView;
    private View customView;
    private boolean loginFlag;

    public StateLayout(@NonNull Context context) {
        super(context);
    }

    public StateLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StateLayout(@NonNull Context context, @Nullable AttributeSet attrs,
                       int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Set the error View.
     *
     * @param errorView error View
     */
    public void setErrorView(View errorView) {
        this.errorView = errorView;
    }

    /**
     * Set the empty View.
     *
     * @param emptyView empty View
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    /**
     * Set the loading View
     *
     * @param loadingView loading View
     */
    public void setLoadingView(View loadingView) {
        this.loadingView = loadingView;
    }

    /**
     * Set the custom.
     *
     * @param customView custom view.
     */
    public void setCustomView(View customView) {
        this.customView = customView;
    }

    /**
     * Show error view.
     */
    public void showError() {
        // The field is filled before addView so rememberContentView sees a state view and does not
        // take it as content.
        if (errorView == null) {
            errorView = LayoutInflater.from(getContext())
                    .inflate(R.layout.yb_sdk_currency_no_connect, null, false);
        }
        // A view with no parent is added once. Later calls reuse the attached child and only
        // switch visibility.
        if (errorView.getParent() == null) {
            addView(errorView);
        }
        switchView(currentView, errorView);
        currentView = errorView;
    }

    /**
     * Show the loading View.
     */
    public void showLoading() {
        if (loadingView == null) {
            loadingView = LayoutInflater.from(getContext())
                    .inflate(R.layout.yb_layout_shark_loading, null, false);
        }
        // If a supplied loading view has no child with this id, loadingImage becomes null and
        // switchView skips the animation.
        loadingImage = loadingView.findViewById(R.id.yb_iv_shark_loading);
        if (loadingView.getParent() == null) {
            addView(loadingView);
        }
        if (loadingImage != null) {
            // switchView casts this drawable to AnimationDrawable, so the resource must be a frame
            // animation.
            loadingImage.setImageResource(R.drawable.yb_loading);
        }
        switchView(currentView, loadingView);
        currentView = loadingView;
    }

    /**
     * Show the custom View.
     */
    public void showCustomView() {
        // Does nothing when no custom view has been set.
        if (customView != null) {
            if (customView.getParent() == null) {
                addView(customView);
            }
            switchView(currentView, customView);
            currentView = customView;
        }
    }

    public void showEmpty() {
        showEmpty(null);
    }

    public void showEmpty(String text) {
        if (emptyView == null) {
            emptyView = LayoutInflater.from(getContext())
                    .inflate(R.layout.yb_layout_shark_empty, null, false);
        }
        // A null or empty text leaves the hint from the layout or from an earlier call unchanged.
        if (text != null && !TextUtils.isEmpty(text)) {
            TextView hintView = emptyView.findViewById(R.id.yb_layout_shark_tv_hint);
            hintView.setText(text);
        }
        if (emptyView.getParent() == null) {
            addView(emptyView);
        }
        switchView(currentView, emptyView);
        currentView = emptyView;
    }

    public void showLogin() {
        showLogin(null);
    }

    public void showLogin(String text) {
        if (loginView == null) {
            loginView = LayoutInflater.from(getContext())
                    .inflate(R.layout.yb_sdk_currency_no_login, null, false);
            // The login button reports clicks to this layout's onClick.
            loginView.findViewById(R.id.sdk_currency_btn_login).setOnClickListener(this);
            // The hint is only applied when the login view is first inflated. Text passed on later
            // calls is not shown.
            if (text != null && !TextUtils.isEmpty(text)) {
                TextView hintView = loginView.findViewById(R.id.sdk_currency_tv_hint);
                hintView.setText(text);
            }
        }
        if (loginView.getParent() == null) {
            addView(loginView);
        }
        loginFlag = false;
        switchView(currentView, loginView);
        currentView = loginView;
    }

    /**
     * Show you the contents of View.
     */
    public void showContent() {
        switchView(currentView, contentView);
        currentView = contentView;
    }

    /**
     * Switch view.
     *
     * @param previousView previous view.
     * @param nextView     now view.
     */
    public void switchView(View previousView, View nextView) {
        // Showing the current view again changes nothing, so a running loading animation is not
        // restarted.
        if (previousView == nextView) {
            return;
        }
        if (previousView != null) {
            previousView.setVisibility(GONE);
        }
        nextView.setVisibility(VISIBLE);
        // The animation only matters when loading is entered or left. Loading to empty hides
        // loading, shows empty, stops the animation and clears the image background. Empty to
        // loading starts it.
        if (nextView == loadingView || previousView == loadingView) {
            if (loadingImage != null) {
                AnimationDrawable loadingAnim = (AnimationDrawable) loadingImage.getDrawable();
                if (nextView == loadingView && loadingAnim != null) {
                    loadingAnim.start();
                } else if (loadingAnim != null) {
                    loadingAnim.stop();
                    loadingImage.
                            setBackgroundColor(getResources().getColor(android.R.color.transparent));
                }
            }
        }
    }

    /**
     * Remember content view.
     *
     * @param view content view.
     */
    private void rememberContentView(View view) {
        // Only the first such child is kept, and it also becomes current. The first show call
        // therefore hides the content child, and showContent brings it back.
        if (contentView == null && view != errorView && view != loadingView && view != emptyView) {
            contentView = view;
            currentView = contentView;
        }
    }

    @Override
    public void addView(View child) {
        // Every add override calls rememberContentView before the real add. Content detection
        // therefore works for children inflated from XML as well as children added in code.
        rememberContentView(child);
        super.addView(child);
    }

    @Override
    public void addView(View child, int index) {
        rememberContentView(child);
        super.addView(child, index);
    }

    @Override
    public void addView(View child, int index,
                        ViewGroup.LayoutParams params) {
        rememberContentView(child);
        super.addView(child, index, params);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        rememberContentView(child);
        super.addView(child, params);
    }

    @Override
    public void addView(View child, int width, int height) {
        rememberContentView(child);
        super.addView(child, width, height);
    }

    @Override
    protected boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params) {
        rememberContentView(child);
        return super.addViewInLayout(child, index, params);
    }

    @Override
    protected boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params,
                                      boolean preventRequestLayout) {
        rememberContentView(child);
        return super.addViewInLayout(child, index, params, preventRequestLayout);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    public interface OnViewRefreshListener {
        void onRefresh();
    }
}
