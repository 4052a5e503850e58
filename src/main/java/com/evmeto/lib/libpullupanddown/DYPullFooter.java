/*
 * Shows a loading footer for a SmartRefresh layout: a centred title with a progress image to its
 * left, where the text follows the refresh state and the image animates while loading. initView
 * builds both children, applies ClassicsFooter XML attributes and settles the vertical padding.
 * The layout then drives the footer through onInitialized, onStateChanged, onStartAnimator and
 * onFinish. The noMoreData flag, changed through setNoMoreData, switches the title to the final
 * text, and while it is set the state and animation callbacks do nothing. The fluent setters
 * change the progress image, colours and sizes, and each returns the footer for chaining.
 */
package com.evmeto.lib.libpullupanddown;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.internal.ProgressDrawable;
import com.scwang.smartrefresh.layout.util.DensityUtil;

public class DYPullFooter extends RelativeLayout implements RefreshFooter {

    /*********************************文案替换*****************************************/
    //上拉提示
    public static String pullUpText = "上拉加载更多";
    //释放提示
    public static String releaseText = "释放立即加载";
    //正在加载
    public static String loadingText = "正在加载更多数据...";
    //正在刷新
    public static String refreshingText = "正在刷新...";
    //没有下一页了
    public static String noMoreText = "没有更多数据了";

    /**
     * The strings above and this sp size are static, so a change affects every footer, and only
     * text set after the change. A title already on screen keeps its old text until the next state
     * change. textSize is used only when srlTextSizeTitle is absent.
     */
    public static int textSize = 12;
    /********************************************************************************/

    protected TextView titleText;
    protected ImageView progressView;
    /**
     * Non-null only while the default spinner built in initView is in use. Each setProgress*
     * method clears it, and from then on start and stop go through the image's own Animatable or
     * through the rotation fallback.
     */
    protected ProgressDrawable progressDrawable;
    /**
     * Null until onInitialized runs; setPrimaryColor and setTextSize check it before asking for a
     * redraw or a remeasure.
     */
    protected RefreshKernel kernel;
    protected SpinnerStyle spinnerStyle = SpinnerStyle.Translate;
    /**
     * Both stay null until a colour is set. primaryColorValue mirrors primaryColor as a plain int,
     * so onInitialized passes 0 when no colour was given.
     */
    protected Integer accentColor;
    protected Integer primaryColor;
    protected int primaryColorValue;
    /**
     * Milliseconds returned from onFinish; srlFinishDuration in XML or setFinishDuration can
     * replace the 500.
     */
    protected int finishDuration = 500;
    /**
     * Pixel paddings that onMeasure restores; initView replaces these 20s with converted or
     * existing padding values.
     */
    protected int topPadding = 20;
    protected int bottomPadding = 20;
    /**
     * Changed only by setNoMoreData. While true, onStateChanged, onStartAnimator and onFinish
     * leave the title and indicator alone.
     */
    protected boolean noMoreData = false;

    public DYPullFooter(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public DYPullFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public DYPullFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        DensityUtil density = new DensityUtil();
        this.setBackgroundColor(Color.parseColor("#F2F5F6"));
        titleText = new TextView(context);
        // The title gets android.R.id.widget_frame so the progress view can be placed LEFT_OF it
        // below.
        titleText.setId(android.R.id.widget_frame);
        titleText.setTextColor(context.getResources().getColor(R.color.dy_footer_default_color));
        titleText.setText(pullUpText);
        RelativeLayout.LayoutParams lpHeadPortraitParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpHeadPortraitParams.addRule(CENTER_IN_PARENT);
        addView(titleText, lpHeadPortraitParams);


        // The progress view starts 14 dp square, centred vertically just left of the title. XML
        // attributes read below may resize it.
        RelativeLayout.LayoutParams lpArrowParams = new RelativeLayout.LayoutParams(density.dip2px(14), density.dip2px(14));
        lpArrowParams.addRule(CENTER_VERTICAL);
        lpArrowParams.addRule(LEFT_OF, android.R.id.widget_frame);

        progressView = new ImageView(context);
        // A linear interpolator keeps the long fallback rotation in onStartAnimator() at a constant speed.
        progressView.animate().setInterpolator(new LinearInterpolator());
        addView(progressView, lpArrowParams);

        // Reusing the library's ClassicsFooter styleable lets this footer take the same XML
        // attributes as that library's classic footer.
        TypedArray ta = context.obtainStyledAttributes(attrs, com.scwang.smartrefresh.layout.R.styleable.ClassicsFooter);
        lpArrowParams.rightMargin = ta.getDimensionPixelSize(com.scwang.smartrefresh.layout.R.styleable.ClassicsFooter_srlDrawableMarginRight, density.dip2px(10));
        // srlDrawableSize is read after srlDrawableProgressSize, so it wins when both are set.
        // Each falls back to the value already in the params, which is 14 dp when neither is set.
        lpArrowParams.width = ta.getLayoutDimension(com.scwang.smartrefresh.layout.R.styleable.ClassicsFooter_srlDrawableProgressSize, lpArrowParams.width);
        lpArrowParams.height = ta.getLayoutDimension(com.scwang.smartrefresh.layout.R.styleable.ClassicsFooter_srlDrawableProgressSize, lpArrowParams.height);
        lpArrowParams.width = ta.getLayoutDimension(com.scwang.smartrefresh.layout.R.styleable.ClassicsFooter_srlDrawableSize, lpArrowParams.width);
        lpArrowParams.height = ta.getLayoutDimension(com.scwang.smartrefresh.layout.R.styleable.ClassicsFooter_srlDrawableSize, lpArrowParams.height);
        finishDuration = ta.getInt(com.scwang.smartrefresh.layout.R.styleable.ClassicsFooter_srlFinishDuration, finishDuration);
        // The XML integer is used directly as an index into SpinnerStyle.values(), defaulting to
        // the current style's ordinal.
        spinnerStyle = SpinnerStyle.values()[ta.getInt(com.scwang.smartrefresh.layout.R.styleable.ClassicsFooter_srlClassicsSpinnerStyle, spinnerStyle.ordinal())];

        // A drawable from XML replaces the default ProgressDrawable and leaves progressDrawable
        // null, so animation goes through the Animatable or rotation path.
        if (ta.hasValue(com.scwang.smartrefresh.layout.R.styleable.ClassicsFooter_srlDrawableProgress)) {
            progressView.setImageDrawable(ta.getDrawable(com.scwang.smartrefresh.layout.R.styleable.ClassicsFooter_srlDrawableProgress));
        } else {
            progressDrawable = new ProgressDrawable();
            progressDrawable.setColor(context.getResources().getColor(R.color.dy_footer_default_color));
            progressView.setImageDrawable(progressDrawable);
        }
        // A size from XML is in pixels; otherwise the static textSize is applied in sp, so 12 sp
        // by default.
        if (ta.hasValue(com.scwang.smartrefresh.layout.R.styleable.ClassicsFooter_srlTextSizeTitle)) {
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimensionPixelSize(com.scwang.smartrefresh.layout.R.styleable.ClassicsFooter_srlTextSizeTitle, DensityUtil.dp2px(16)));
        } else {
            titleText.setTextSize(textSize);
        }
        // Colours apply only when present in XML. setAccentColor also tints the default spinner,
        // so these calls must come after the drawable is chosen above.
        if (ta.hasValue(com.scwang.smartrefresh.layout.R.styleable.ClassicsFooter_srlPrimaryColor)) {
            setPrimaryColor(ta.getColor(com.scwang.smartrefresh.layout.R.styleable.ClassicsFooter_srlPrimaryColor, 0));
        }
        if (ta.hasValue(com.scwang.smartrefresh.layout.R.styleable.ClassicsFooter_srlAccentColor)) {
            setAccentColor(ta.getColor(com.scwang.smartrefresh.layout.R.styleable.ClassicsFooter_srlAccentColor, 0));
        }
        ta.recycle();


        // A side left at 0 gets the density.dip2px(20) default, and a non-zero side is kept. Both
        // values are stored for onMeasure. When both are non-zero, the current padding already
        // matches, so nothing is reset.
        if (getPaddingTop() == 0) {
            if (getPaddingBottom() == 0) {
                topPadding = density.dip2px(20);
                bottomPadding = density.dip2px(20);
                setPadding(getPaddingLeft(), topPadding, getPaddingRight(), bottomPadding);
            } else {
                topPadding = density.dip2px(20);
                bottomPadding = getPaddingBottom();
                setPadding(getPaddingLeft(), topPadding, getPaddingRight(), bottomPadding);
            }
        } else {
            if (getPaddingBottom() == 0) {
                topPadding = getPaddingTop();
                bottomPadding = density.dip2px(20);
                setPadding(getPaddingLeft(), topPadding, getPaddingRight(), bottomPadding);
            } else {
                topPadding = getPaddingTop();
                bottomPadding = getPaddingBottom();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an exact height the vertical padding is dropped, so the centred children use the
        // whole given height. Otherwise the paddings saved in initView add to the wrapped height.
        // This runs on every measure pass, so a later manual setPadding is overwritten here.
        if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.EXACTLY) {
            setPadding(getPaddingLeft(), 0, getPaddingRight(), 0);
        } else {
            setPadding(getPaddingLeft(), topPadding, getPaddingRight(), bottomPadding);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int footerHeight, int extendHeight) {
        // The kernel is kept for later redraw and remeasure requests. primaryColorValue is still 0
        // if no primary colour was set before this call.
        this.kernel = kernel;
        this.kernel.requestDrawBackgroundFor(this, primaryColorValue);
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int footerHeight, int extendHeight) {

    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onHorizontalDrag(float percent, int offset, int footerHeight) {

    }

    @Override
    public void onReleased(RefreshLayout refreshLayout, int footerHeight, int extendHeight) {

    }

    //开始加载
    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int footerHeight, int extendHeight) {
        // Nothing animates in no-more-data mode. Otherwise the default spinner is started; failing
        // that, an Animatable image starts itself; failing that, the view rotates to 36000 degrees
        // over 100000 ms, which is 100 turns at one turn per second.
        if (!noMoreData) {
            progressView.setVisibility(View.VISIBLE);
            if (progressDrawable != null) {
                progressDrawable.start();
            } else {
                Drawable drawable = progressView.getDrawable();
                if (drawable instanceof Animatable) {
                    ((Animatable) drawable).start();
                } else {
                    progressView.animate().rotation(36000).setDuration(100000);
                }
            }
        }
    }

    //加载完成
    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        // Skipped in no-more-data mode, where setNoMoreData(boolean) has already stopped and hidden the
        // indicator.
        if (!noMoreData) {
            if (progressDrawable != null) {
                progressDrawable.stop();
            } else {
                Drawable drawable = progressView.getDrawable();
                if (drawable instanceof Animatable) {
                    ((Animatable) drawable).stop();
                } else {
                    // Rotation returns to 0 over 300 ms, undoing the long spin started in
                    // onStartAnimator.
                    progressView.animate().rotation(0).setDuration(300);
                }
            }
            progressView.setVisibility(View.GONE);
        }

        // Returned whether loading succeeded or failed, and also in no-more-data mode.
        return finishDuration;
    }

    @Override
    @Deprecated
    public void setPrimaryColors(@ColorInt int... colors) {
        // Acts only when spinnerStyle is FixedBehind; other styles ignore the colours. A bitmap
        // background is kept, and only the accent is updated in that case.
        if (spinnerStyle == SpinnerStyle.FixedBehind) {
            if (colors.length > 0) {
                if (!(getBackground() instanceof BitmapDrawable)) {
                    setPrimaryColor(colors[0]);
                }
                if (colors.length > 1) {
                    setAccentColor(colors[1]);
                } else {
                    // With a single colour, the accent becomes 0xff666666 if that colour is
                    // 0xffffffff, and 0xffffffff otherwise.
                    setAccentColor(colors[0] == 0xffffffff ? 0xff666666 : 0xffffffff);
                }
            }
        }
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {//数据加载完成，是否有更多数据
        // Work happens only when the flag changes, so a repeated call with the same value leaves
        // the title and spinner as they are. The method returns true either way.
        if (this.noMoreData != noMoreData) {
            this.noMoreData = noMoreData;
            if (noMoreData) {
                titleText.setText(noMoreText);
            } else {
                titleText.setText(pullUpText);
            }
            // The indicator is stopped and hidden on both transitions. After the flag is cleared,
            // the next onStateChanged to None shows it again.
            if (progressDrawable != null) {
                progressDrawable.stop();
            } else {
                Drawable drawable = progressView.getDrawable();
                if (drawable instanceof Animatable) {
                    ((Animatable) drawable).stop();
                } else {
                    progressView.animate().rotation(0).setDuration(300);
                }
            }
            progressView.setVisibility(View.GONE);
        }
        return true;
    }

    @Override
    @NonNull
    public View getView() {//真实的视图就是自己
        return this;
    }

    @Override
    @NonNull
    public SpinnerStyle getSpinnerStyle() {
        return spinnerStyle;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        // In no-more-data mode, state changes keep the final text in place.
        if (!noMoreData) {
            // States not listed here leave the title unchanged.
            switch (newState) {
                // None has no break, so after it shows the progress view it falls through and also
                // sets the pull-up text.
                case None:
                    progressView.setVisibility(View.VISIBLE);
                case PullUpToLoad:
                    titleText.setText(pullUpText);
                    break;
                case Loading:
                case LoadReleased:
                    titleText.setText(loadingText);
                    break;
                case ReleaseToLoad:
                    titleText.setText(releaseText);
                    break;
                // While a refresh is running, the footer shows refreshingText and hides its
                // spinner.
                case Refreshing:
                    titleText.setText(refreshingText);
                    progressView.setVisibility(View.GONE);
                    break;
            }
        }
    }


    public DYPullFooter setProgressBitmap(Bitmap bitmap) {
        // Clearing progressDrawable makes start and stop use the new image's Animatable, or the
        // rotation fallback.
        progressDrawable = null;
        progressView.setImageBitmap(bitmap);
        return this;
    }

    public DYPullFooter setProgressDrawable(Drawable drawable) {
        progressDrawable = null;
        progressView.setImageDrawable(drawable);
        return this;
    }

    public DYPullFooter setProgressRes(@DrawableRes int resId) {
        progressDrawable = null;
        progressView.setImageResource(resId);
        return this;
    }

    public DYPullFooter setSpinnerStyle(SpinnerStyle spinnerStyle) {
        this.spinnerStyle = spinnerStyle;
        return this;
    }

    /**
     * The colour is stored, then applied to the title and, only while the default spinner is in
     * use, to that spinner.
     */
    public DYPullFooter setAccentColor(@ColorInt int accentColor) {
        this.accentColor = accentColor;

        titleText.setTextColor(accentColor);
        if (progressDrawable != null) {
            progressDrawable.setColor(accentColor);
        }
        return this;
    }

    public DYPullFooter setPrimaryColor(@ColorInt int primaryColor) {
        // If no kernel is attached yet, the value is picked up by onInitialized(RefreshKernel, ...) when it
        // arrives.
        this.primaryColorValue = this.primaryColor = primaryColor;
        if (kernel != null) {
            kernel.requestDrawBackgroundFor(this, this.primaryColor);
        }
        return this;
    }

    public DYPullFooter setPrimaryColorRes(@ColorRes int colorId) {
        setPrimaryColor(ContextCompat.getColor(getContext(), colorId));
        return this;
    }

    public DYPullFooter setAccentColorRes(@ColorRes int colorId) {
        setAccentColor(ContextCompat.getColor(getContext(), colorId));
        return this;
    }

    public DYPullFooter setFinishDuration(int delay) {
        finishDuration = delay;
        return this;
    }

    /**
     * The size is in sp. When a kernel is attached, the footer's height is remeasured so the new
     * text fits.
     */
    public DYPullFooter setTextSize(float size) {
        titleText.setTextSize(size);
        if (kernel != null) {
            kernel.requestRemeasureHeightFor(this);
        }

        return this;
    }

    public DYPullFooter setTextSize(int unit, float size) {
        titleText.setTextSize(unit, size);
        if (kernel != null) {
            kernel.requestRemeasureHeightFor(this);
        }
        return this;
    }

    public DYPullFooter setDrawableMarginRight(float dp) {
        return setDrawableMarginRightPx(DensityUtil.dp2px(dp));
    }

    public DYPullFooter setDrawableMarginRightPx(int px) {
        // The cast holds because initView added the progress view with
        // RelativeLayout.LayoutParams, which extend MarginLayoutParams.
        ViewGroup.MarginLayoutParams lpArrow = (ViewGroup.MarginLayoutParams) progressView.getLayoutParams();
        lpArrow.rightMargin = px;
        progressView.setLayoutParams(lpArrow);
        return this;
    }

    public DYPullFooter setProgressSize(float dp) {
        return setProgressSizePx(DensityUtil.dp2px(dp));
    }

    public DYPullFooter setProgressSizePx(int px) {
        ViewGroup.LayoutParams lpProgress = progressView.getLayoutParams();
        // Width and height get the same pixel value, keeping the image square.
        lpProgress.width = lpProgress.height = px;
        progressView.setLayoutParams(lpProgress);
        return this;
    }

    public DYPullFooter setProgressSizeDp(float dp) {
        // Gives the same result as setProgressSize(float): dp is converted to px and applied as a
        // square size.
        return setProgressSizeInPx(DensityUtil.dp2px(dp));
    }

    public DYPullFooter setProgressSizeInPx(int px) {
        ViewGroup.LayoutParams lpProgress = progressView.getLayoutParams();
        lpProgress.width = lpProgress.height = px;
        progressView.setLayoutParams(lpProgress);
        return this;
    }

    /**
     * Callers can style this view, but onStateChanged and setNoMoreData still overwrite its text.
     */
    public TextView getTitleText() {
        return titleText;
    }

    public ImageView getProgressView() {
        return progressView;
    }
}
