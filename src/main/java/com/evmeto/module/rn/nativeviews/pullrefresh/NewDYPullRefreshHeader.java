/*
 * Pull-to-refresh header that shows a static placeholder image during a pull and a frame animation
 * while refreshing. The pull-to-refresh frame drives it through the PtrUIHandler callbacks.
 * Position changes fade the placeholder in during the pull, refresh begin hides the placeholder
 * and starts the animation, and reset stops the animation and shows the placeholder again. Every
 * constructor runs initView, and the other methods rely on the views it finds.
 */
package com.evmeto.module.rn.nativeviews.pullrefresh;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evmeto.lib.utils.DYDensityUtils;
import com.evmeto.sdk.rn.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * rn新header控件实现
 */
@Deprecated
public class NewDYPullRefreshHeader extends FrameLayout implements PtrUIHandler {

    private ImageView placeHolderView;
    private ImageView animView;
    /**
     * Frame animation taken from animView's background at inflation. It is kept so the background
     * can be put back if it was removed.
     */
    private AnimationDrawable animDrawable;

    public NewDYPullRefreshHeader(@NonNull Context context) {
        super(context);
        initView();
    }

    public NewDYPullRefreshHeader(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NewDYPullRefreshHeader(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.nf_view_new_dy_pull_header, this);
        placeHolderView = rootView.findViewById(R.id.place_holder_iv);
        animView = rootView.findViewById(R.id.anim_iv);
        // The layout must give anim_iv an animation-list background, or this cast throws.
        animDrawable = (AnimationDrawable) animView.getBackground();
        resetView();
    }

    private void startAnimation() {
        if (animView != null && animDrawable != null) {
            if (animView.getBackground() == null) {
                animView.setBackground(animDrawable);
            }
            // A running animation is stopped and rewound first, so start plays from the first
            // frame.
            if (animDrawable.isRunning()) {
                stopAnimation();
            }
            animDrawable.start();
        }
        placeHolderView.setVisibility(GONE);
        animView.setVisibility(VISIBLE);

    }

    private void stopAnimation() {
        if (animView != null && animDrawable != null && animView.getBackground() != null) {
            if (animDrawable.isRunning()) {
                // Selecting frame 0 before stopping leaves the first frame showing, ready for the
                // next start.
                animDrawable.selectDrawable(0);
                animDrawable.stop();
            }
        }
    }

    private void resetView() {
        stopAnimation();
        animView.setVisibility(GONE);
        placeHolderView.setVisibility(VISIBLE);
    }


    @Override
    public void onUIReset(PtrFrameLayout frame) {
        resetView();
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {

    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        startAnimation();
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {

    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        //下拉过程中占位图逐步显示
        int currentPos = ptrIndicator.getCurrentPosY();
        // The alpha is only applied during an active pull in the prepare state. Example with 45dp
        // at 135px, a position of 300 and a ratio of 0.5: (150 - 135) / (300 - 135) ≈ 0.09.
        // Results outside (0, 1] are ignored, so the alpha keeps its last value.
        if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE && null != placeHolderView) {
            float alpha = (currentPos * ptrIndicator.getRatioOfHeaderToHeightRefresh() - DYDensityUtils.dip2px(45.0F)) / (currentPos - DYDensityUtils.dip2px(45.0F));
            if (alpha > 0.0f && alpha <= 1.0f) {
                placeHolderView.setAlpha(alpha);
            }
        }
    }
}
