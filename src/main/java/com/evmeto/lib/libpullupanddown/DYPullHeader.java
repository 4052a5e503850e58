/*
 * Drives a pull-down header. While the user drags, it moves a folded layout and a status line with
 * the offset. Once refreshing starts, it slides a logo in, switches the logo to a frame animation,
 * and then loops three staggered expanding circles. onMoving feeds offsets to setPullOffset and
 * onStartAnimator starts the slide. Both the slide's end listener and loadAnimRunnable hand over
 * to resetRunnable, which reposts itself every 1600 ms. Returning to state None runs resetViews,
 * which cancels the posted runnables and the circle animations and restores the starting views.
 */
package com.evmeto.lib.libpullupanddown;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public class DYPullHeader extends FrameLayout implements RefreshHeader {

    /**
     * Holds the last state from onStateChanged; onMoving skips all layout changes while it is
     * Refreshing.
     */
    private RefreshState state;
    private TextView statusText;
    private TextView titleText;
    private View foldedLayout;
    private CircleView circleView1, circleView2, circleView3;
    private View headIcon;
    private ImageView logoIcon;

    /**
     * The folded layout's bottom margin as inflated from XML; onStartAnimator raises the layout to
     * this value plus 10 dp.
     */
    private int foldedBottomMargin;

    private TranslateAnimation slideAnimation;

    public DYPullHeader(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public DYPullHeader(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DYPullHeader(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_dy_pull_header, this);
        this.setBackgroundColor(Color.parseColor("#eeeeee"));

        statusText = (TextView) contentView.findViewById(R.id.text);
        titleText = (TextView) contentView.findViewById(R.id.title_tv);
        foldedLayout = contentView.findViewById(R.id.layout_folded);
        circleView1 = (CircleView) contentView.findViewById(R.id.view_1);
        circleView2 = (CircleView) contentView.findViewById(R.id.view_2);
        circleView3 = (CircleView) contentView.findViewById(R.id.view_3);
        headIcon = contentView.findViewById(R.id.head_icon);
        logoIcon = (ImageView) contentView.findViewById(R.id.logo_icon);

        // Moves the logo from one own-height below its place up into its place over 200 ms at
        // constant speed.
        slideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        slideAnimation.setDuration(200);
        slideAnimation.setInterpolator(new LinearInterpolator());
        slideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                headIcon.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // This hand-off is the same as loadAnimRunnable, which is also posted for the
                // slide's duration. Removing resetRunnable before posting means whichever runs
                // second restarts the 800 ms wait instead of starting a second circle loop.
                logoIcon.setImageResource(R.drawable.new_load_anim);
                ((AnimationDrawable) logoIcon.getDrawable()).start();
                ((AnimationDrawable) logoIcon.getDrawable()).start();
                removeCallbacks(resetRunnable);
                postDelayed(resetRunnable, 800);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Captured after inflation and before any drag changes the margin, so it keeps the XML
        // value.
        foldedBottomMargin = ((RelativeLayout.LayoutParams) foldedLayout.getLayoutParams()).bottomMargin;

        resetViews();
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        state = newState;
        switch (newState) {
            case None:
                // Only None is handled, and it stops every pending animation and restores the
                // views; other states only update the state field.
                resetViews();
                break;
        }
    }

    @Override
    @NonNull
    public View getView() {
        return this;
    }

    @Override
    @NonNull
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.Translate;
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int headerHeight, int extendHeight) {
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
        if (state != RefreshState.Refreshing) {
            // A percent of 1 or more switches the prompt to the release text; below 1 it shows the
            // pull text.
            if (percent >= 1) {
                statusText.setText(R.string.release_to_refresh_text);
            } else {
                statusText.setText(R.string.pull_to_refresh_text);
            }
            setPullOffset(offset);
        }
    }

    /**
     * 开始刷新
     */
    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int headerHeight, int extendHeight) {
        // Shows the still logo and slides it in, then schedules the switch to the frame animation
        // for when the 200 ms slide ends.
        if (logoIcon != null) {
            logoIcon.setImageResource(R.drawable.new_loading2);
            logoIcon.setVisibility(VISIBLE);
            logoIcon.startAnimation(slideAnimation);

            postDelayed(loadAnimRunnable, slideAnimation.getDuration());

            headIcon.setVisibility(GONE);

            statusText.setVisibility(GONE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) foldedLayout.getLayoutParams();
            // Example: an inflated margin of 0 at density 2 becomes 0 + 20 px.
            lp.setMargins(0, 0, 0, foldedBottomMargin + dpToPx(10));
            foldedLayout.setLayoutParams(lp);

            // INVISIBLE rather than GONE keeps the title's space, so the surrounding layout does
            // not shift.
            titleText.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int headerHeight, int extendHeight) {
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        return 500;
    }

    @Override
    public void onHorizontalDrag(float percent, int offset, int headerHeight) {

    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }


    /**
     * Swaps in the frame animation and schedules the first circle round 800 ms later.
     */
    private Runnable loadAnimRunnable = new Runnable() {
        @Override
        public void run() {
            logoIcon.setImageResource(R.drawable.new_load_anim);
            ((AnimationDrawable) logoIcon.getDrawable()).start();
            ((AnimationDrawable) logoIcon.getDrawable()).start();
            removeCallbacks(resetRunnable);
            postDelayed(resetRunnable, 800);
        }
    };

    /**
     * Each run plays one circle round; startCircleAnimations reposts this runnable, which keeps
     * the loop going until stopAnimations removes it.
     */
    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            startCircleAnimations();
        }
    };


    /**
     * Circles start at 0, 100 and 200 ms and each lasts 400 ms, so the last one ends at 600 ms;
     * reposting at 1600 ms leaves a 1000 ms pause before the next round.
     */
    private void startCircleAnimations() {
        animateCircle(circleView1, 0);
        animateCircle(circleView2, 1);
        animateCircle(circleView3, 2);
        postDelayed(resetRunnable, 1600);
    }

    private void animateCircle(final View circle, int num) {
        // The set shares one interpolator and its 400 ms duration applies to both children: the
        // circle grows from nothing to 8 times its size around its centre while alpha rises from
        // 0.4 to 1.
        AnimationSet as = new AnimationSet(true);
        AlphaAnimation alpha = new AlphaAnimation(0.4f, 1.0f);
        ScaleAnimation scale = new ScaleAnimation(0, 8, 0, 8, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        as.addAnimation(alpha);
        as.addAnimation(scale);
        as.setDuration(400);
        as.setStartOffset(num * 100);
        as.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Each circle is shown when its animation starts and hidden when it ends, so all
                // three are invisible between rounds.
                circle.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                circle.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        circle.startAnimation(as);
    }

    public int dpToPx(float dp) {
        Resources r = getContext().getResources();
        // Adding 0.5 before truncation rounds to the nearest pixel for positive input; at density
        // 2.625, 10 dp gives 26.25 + 0.5 = 26.75, which becomes 26.
        float px = r.getDisplayMetrics().density * dp + 0.5f;
        return (int) px;
    }

    private void stopAnimations() {
        // Both runnables are removed first, so no queued callback restarts the loop after the
        // circles are cleared.
        removeCallbacks(loadAnimRunnable);
        removeCallbacks(resetRunnable);

        circleView1.clearAnimation();
        circleView1.setVisibility(INVISIBLE);
        circleView2.clearAnimation();
        circleView2.setVisibility(INVISIBLE);
        circleView3.clearAnimation();
        circleView3.setVisibility(INVISIBLE);


    }

    private void resetViews() {

        // The folded layout's margin is not restored here; the next drag sets it through
        // setPullOffset.
        stopAnimations();

        logoIcon.clearAnimation();
        logoIcon.setVisibility(GONE);
        logoIcon.setImageResource(R.drawable.new_loading2);

        headIcon.setVisibility(VISIBLE);

        statusText.setVisibility(VISIBLE);

        titleText.setVisibility(VISIBLE);


    }

    public void setPullOffset(int offset) {
        //fold layout
        int dpOffset = -dpToPx(50);
        // The folded layout moves one sixth as fast as the finger and is applied only while the
        // margin is 0 or below. At density 2, an offset of 300 gives -100 + 50 = -50. Once the
        // offset passes 600 the margin stays at its last applied value.
        int resultOffset = dpOffset + offset / 6;
        if (resultOffset <= 0) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) foldedLayout.getLayoutParams();
            lp.setMargins(0, 0, 0, resultOffset);
            foldedLayout.setLayoutParams(lp);
        }

        //dragging text
        int offsetBottom = -dpToPx(10) + offset / 3;
        if (offsetBottom <= 5) {
            // New params are built on each call, so the status text keeps only horizontal centring
            // and its top margin, whatever the inflated layout set.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.setMargins(0, offsetBottom, 0, 0);
            statusText.setLayoutParams(lp);
        }
    }

    public void setBackgroundRes(int res) {
        setBackgroundResource(res);
    }

}
