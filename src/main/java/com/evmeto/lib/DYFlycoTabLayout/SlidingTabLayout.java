/*
 * Builds one tab view per adapter page inside a horizontal LinearLayout and keeps it in step with
 * the pager as that pager's page-change listener. setViewPager registers the listener and calls
 * notifyDataSetChanged. That rebuild inflates the tabs, then updateTabStyles sets padding and
 * backgrounds, and updateTabSelection sets text color and weight. While the pager scrolls,
 * onPageScrolled stores the current tab and fraction, restyles the titles, centres the strip on
 * the indicator and redraws, and onDraw paints the indicator along the bottom edge. currentTab and
 * currentPositionOffset are the state that the styling, scrolling and drawing all read.
 */
package com.evmeto.lib.DYFlycoTabLayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmeto.lib.DYFlycoTabLayout.listener.OnTabSelectListener;
import com.evmeto.lib.DYFlycoTabLayout.utils.UnreadMsgUtils;
import com.evmeto.lib.DYFlycoTabLayout.widget.MsgView;

/**
 * The app's tab strip over a ViewPager: one tab per page, titled by the adapter's page titles, with
 * an indicator under the selected tab that follows the pager's scrolling. Tapping a tab shows its
 * page. Subclasses change a tab's layout and look through the protected hooks.
 */
public class SlidingTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    /**
     * Values for textBold, read by updateTabView: no bold titles, bold only for the selected tab,
     * or bold for every tab.
     */
    public static final int TEXT_BOLD_NONE = 0;
    public static final int TEXT_BOLD_WHEN_SELECT = 1;
    public static final int TEXT_BOLD_BOTH = 2;

    protected ViewPager viewPager;
    /** The offset {@link #updateTabView} gets for the selected tab; other tabs get less, down to 0. */
    protected float selectedOffset = 1f;
    protected boolean equalTabWidth;
    /**
     * A positive value gives each tab this fixed width in pixels and overrides equalTabWidth. It
     * is read only while tabs are built, so a change takes effect at the next
     * notifyDataSetChanged.
     */
    protected float tabWidth;
    protected float tabPadding;
    protected int textMarginEnd;
    /**
     * Drawable resources for a title's background; 0 or less means none is set (see
     * updateTabBackground).
     */
    protected int selectedBackgroundRes;
    protected int backgroundRes;

    /**
     * The scroll view's only child; child i is the tab for page i, which the index-based lookups
     * throughout rely on.
     */
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Together with currentPositionOffset, the page the pager reports while scrolling and how far
     * (0 to 1) it has moved toward the next page.
     */
    private int currentTab;
    private float currentPositionOffset;
    /**
     * The adapter count at the last rebuild; the loops use it, not the container's child count.
     */
    private int tabCount;
    private int textBold = TEXT_BOLD_NONE;
    private int textSelectColor = Color.parseColor("#222222");
    private int textUnselectColor = Color.parseColor("#999999");
    private float indicatorWidth;
    private float indicatorHeight;
    private OnTabSelectListener listener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        // A ViewGroup skips onDraw unless this is cleared, and the indicator is drawn there.
        setWillNotDraw(false);
        setClipChildren(false);
        setHorizontalScrollBarEnabled(false);
        // The defaults are in dp: at density 3 the padding is 30px, and the indicator is 48px wide
        // and 9px high.
        float density = context.getResources().getDisplayMetrics().density;
        tabPadding = 10 * density;
        indicatorWidth = 16 * density;
        indicatorHeight = 3 * density;
        indicatorPaint.setColor(Color.parseColor("#FF5D23"));
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Binds the tabs to the pager: one tab per page, titled by getPageTitle. */
    public void setViewPager(ViewPager vp) {
        if (vp == null || vp.getAdapter() == null) {
            throw new IllegalStateException("ViewPager or ViewPager adapter can not be NULL !");
        }
        viewPager = vp;
        // Removing first keeps a repeated call with the same pager from registering this listener
        // twice.
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    /** Rebuilds the tabs from the pager's adapter. */
    public void notifyDataSetChanged() {
        // Clearing first means a rebuild after the adapter changes leaves no stale tabs behind.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        tabCount = adapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            // Inflated without attaching, so that addTab can attach it with the params from
            // createTabLayoutParams.
            View tabView = LayoutInflater.from(getContext()).inflate(getTabLayoutRes(), tabsContainer, false);
            CharSequence title = adapter.getPageTitle(i);
            addTab(i, title == null ? "" : title.toString(), tabView);
        }
        currentTab = viewPager.getCurrentItem();
        updateTabStyles();
    }

    private void addTab(final int position, String title, View tabView) {
        TextView titleView = tabView.findViewById(R.id.tv_tab_title);
        if (titleView != null) {
            titleView.setText(title);
        }
        tabView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab already showing does not move the pager; it only reports a
                // reselect.
                if (viewPager.getCurrentItem() != position) {
                    viewPager.setCurrentItem(position);
                    if (listener != null) {
                        listener.onTabSelect(position);
                    }
                } else if (listener != null) {
                    listener.onTabReselect(position);
                }
            }
        });
        // The click listener captures position when the tab is built, so tabs must be rebuilt
        // whenever page order changes.
        tabsContainer.addView(tabView, position, createTabLayoutParams(tabView, position));
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            View tabView = tabsContainer.getChildAt(i);
            TextView titleView = tabView.findViewById(R.id.tv_tab_title);
            if (titleView != null) {
                setTabPadding(tabView, titleView);
                updateTabBackground(tabView, titleView, i == currentTab);
            }
            View msgView = tabView.findViewById(R.id.rtv_msg_tip);
            if (msgView instanceof MsgView) {
                showMsg((MsgView) msgView, i);
            }
        }
        updateTabSelection();
    }

    private void updateTabSelection() {
        float position = currentTab + currentPositionOffset;
        for (int i = 0; i < tabCount; i++) {
            View tabView = tabsContainer.getChildAt(i);
            // Each tab gets an offset that shrinks with its distance from the scroll position.
            // With selectedOffset 1, currentTab 2 and offset 0.25, position is 2.25: tab 2 gets
            // 0.75, tab 3 gets 0.25, and tab 1 gets max(0, 1 - 1.25) = 0.
            float offset = selectedOffset * Math.max(0f, 1f - Math.abs(i - position));
            updateTabView(offset, tabView);
        }
    }

    /** The layout of one tab; it holds a TextView tv_tab_title and may hold a MsgView rtv_msg_tip. */
    protected int getTabLayoutRes() {
        return R.layout.layout_tab;
    }

    /**
     * Styles one tab for how near it is to the selection: positionOffset is selectedOffset for the
     * selected tab and 0 for tabs a page or more away.
     */
    protected void updateTabView(float positionOffset, View tabView) {
        TextView titleView = tabView.findViewById(R.id.tv_tab_title);
        if (titleView == null) {
            return;
        }
        // Exact equality holds only when the pager is at rest on this tab. Mid-scroll, for example
        // at position 2.25, every title takes the unselected color.
        boolean selected = positionOffset == selectedOffset;
        titleView.setTextColor(selected ? textSelectColor : textUnselectColor);
        if (textBold == TEXT_BOLD_BOTH || (textBold == TEXT_BOLD_WHEN_SELECT && selected)) {
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            titleView.setTypeface(Typeface.DEFAULT);
        }
    }

    protected LinearLayout.LayoutParams createTabLayoutParams(View tabView, int position) {
        // Weight 1 with width 0 shares the strip's width equally among the tabs.
        LinearLayout.LayoutParams layoutParams = equalTabWidth
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (tabWidth > 0) {
            layoutParams = new LinearLayout.LayoutParams((int) tabWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return layoutParams;
    }

    protected void setBackgroundLayoutParams(TextView textview) {
        ViewGroup.LayoutParams params = textview.getLayoutParams();
        if (params instanceof MarginLayoutParams) {
            ((MarginLayoutParams) params).setMarginEnd(textMarginEnd);
        }
    }

    protected void setTabPadding(View tabView, View textView) {
        tabView.setPadding((int) tabPadding, 0, (int) tabPadding, 0);
    }

    protected void updateTabBackground(View tabView, TextView textView, boolean isSelect) {
        // A selected tab gets selectedBackgroundRes; otherwise backgroundRes applies. When only a
        // selected background is configured, other tabs have theirs cleared, so a tab that loses
        // the selection loses the highlight.
        if (selectedBackgroundRes > 0 && isSelect) {
            textView.setBackgroundResource(selectedBackgroundRes);
        } else if (backgroundRes > 0) {
            textView.setBackgroundResource(backgroundRes);
        } else if (selectedBackgroundRes > 0) {
            textView.setBackgroundResource(0);
        }
        setBackgroundLayoutParams(textView);
    }

    protected void showMsg(MsgView msgView, int position) {
        UnreadMsgUtils.updateMsgView(msgView, position);
    }

    /**
     * Scrolls the strip so the indicator, running from startValue to endValue (x in the strip),
     * stays in the middle; position is the tab it is under.
     */
    public void updateTabScroll(int position, float startValue, float endValue) {
        // Before layout the width is 0, and centring would produce a meaningless scroll.
        if (tabCount <= 0 || getWidth() == 0) {
            return;
        }
        // For an indicator from 300 to 348 with a strip 200 wide, the centre is 324 and the scroll
        // target is 224. Near the start, max(0, …) stops a negative scroll.
        int center = (int) ((startValue + endValue) / 2);
        smoothScrollTo(Math.max(0, center - getWidth() / 2), 0);
    }

    /** TEXT_BOLD_NONE, TEXT_BOLD_WHEN_SELECT or TEXT_BOLD_BOTH. */
    public void setTextBold(int textBold) {
        // The text styles are applied at once, without rebuilding the tabs.
        this.textBold = textBold;
        updateTabSelection();
    }

    public TextView getTitleView(int tab) {
        View tabView = tabsContainer.getChildAt(tab);
        return tabView.findViewById(R.id.tv_tab_title);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The pager reports the page at the left of the visible area, so the offset always moves
        // toward position + 1.
        currentTab = position;
        currentPositionOffset = positionOffset;
        updateTabSelection();
        float[] indicator = indicatorBounds();
        if (indicator != null) {
            updateTabScroll(position, indicator[0], indicator[1]);
        }
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // This skips the work when the pager already rests on that page. Otherwise it clears the
        // offset and calls updateTabStyles, which is the only place backgrounds follow the new
        // selection.
        if (currentTab != position || currentPositionOffset != 0) {
            currentTab = position;
            currentPositionOffset = 0;
            updateTabStyles();
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /** Left and right x of the indicator, between the current tab and the next by the offset. */
    private float[] indicatorBounds() {
        // A null result means currentTab has no tab, for example when the adapter is empty.
        View current = tabsContainer.getChildAt(currentTab);
        if (current == null) {
            return null;
        }
        float center = (current.getLeft() + current.getRight()) / 2f;
        View next = tabsContainer.getChildAt(currentTab + 1);
        // The centre slides between the two tabs by the offset. With centres at 100 and 200 and an
        // offset of 0.4, it is 140, giving bounds 116 to 164 for a 48px indicator.
        if (next != null && currentPositionOffset > 0) {
            float nextCenter = (next.getLeft() + next.getRight()) / 2f;
            center += (nextCenter - center) * currentPositionOffset;
        }
        return new float[]{center - indicatorWidth / 2, center + indicatorWidth / 2};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || tabCount <= 0) {
            return;
        }
        float[] indicator = indicatorBounds();
        if (indicator == null) {
            return;
        }
        int paddingLeft = getPaddingLeft();
        int height = getHeight();
        // The bounds are in tabsContainer coordinates, which sit inside this view's left padding.
        // The rectangle occupies the bottom indicatorHeight pixels of the view.
        canvas.drawRect(paddingLeft + indicator[0], height - indicatorHeight,
                paddingLeft + indicator[1], height, indicatorPaint);
    }
}
