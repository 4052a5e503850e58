// Stands in for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh:SmartRefreshLayout), which no registry serves: the layout itself.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.api.ScrollBoundaryDecider;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;

/**
 * Header above the content, footer below it. Pulling the content down past the header's height
 * and letting go refreshes; a RecyclerView content scrolled to its end loads more. The header is
 * shown while refreshing, the footer while loading or when there is no more data.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    protected RefreshHeader header;
    protected RefreshFooter footer;
    protected View content;
    protected RefreshState state = RefreshState.None;
    protected boolean enableRefresh = true;
    protected boolean enableLoadMore = false;
    /** Set once setEnableLoadMore was called; until then a load-more listener turns loading more on. */
    protected boolean manualLoadMore;
    protected boolean footerFollowWhenLoadFinished;
    /**
     * Neither over-scroll setting is ever read here, while SmartRefreshLayout uses them to let the
     * content be dragged or bounce past its ends.
     */
    protected boolean enableOverScrollDrag;
    protected boolean enableOverScrollBounce;
    protected boolean noMoreData;
    protected OnRefreshListener refreshListener;
    protected OnLoadMoreListener loadMoreListener;
    protected OnMultiPurposeListener multiPurposeListener;
    /**
     * These are fixed thresholds that never follow the header's or footer's measured height.
     * maxDragHeight is passed as twice the height, where the library's default max drag rate makes
     * it 2.5 times.
     */
    protected int headerHeight = DensityUtil.dp2px(100);
    protected int footerHeight = DensityUtil.dp2px(60);
    private int spinner;
    private float downY;
    private ScrollBoundaryDecider scrollBoundaryDecider;
    private final RefreshKernel kernel = new RefreshKernel() {
        @NonNull
        @Override
        public RefreshLayout getRefreshLayout() {
            return SmartRefreshLayout.this;
        }

        @Override
        public RefreshKernel requestDrawBackgroundFor(@NonNull RefreshInternal internal, int backgroundColor) {
            if (backgroundColor != 0) {
                internal.getView().setBackgroundColor(backgroundColor);
            }
            return this;
        }

        @Override
        public RefreshKernel requestRemeasureHeightFor(@NonNull RefreshInternal internal) {
            requestLayout();
            return this;
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Any inflated child that is not an already set header or footer becomes the content, so a
        // header declared in XML is taken as the content here. The library instead picks such
        // children out as header and footer.
        for (int i = 0; i < getChildCount() && content == null; i++) {
            View child = getChildAt(i);
            if ((header == null || child != header.getView()) && (footer == null || child != footer.getView())) {
                setContent(child);
            }
        }
    }

    private void setContent(View view) {
        content = view;
        if (view instanceof RecyclerView) {
            ((RecyclerView) view).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                        autoLoadMore();
                    }
                }
            });
        }
    }

    @Override
    public RefreshLayout setRefreshHeader(RefreshHeader header) {
        if (this.header != null) {
            removeView(this.header.getView());
        }
        this.header = header;
        addView(header.getView(), 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        header.getView().setVisibility(GONE);
        header.onInitialized(kernel, headerHeight, headerHeight * 2);
        return this;
    }

    @Override
    public RefreshLayout setRefreshFooter(RefreshFooter footer) {
        if (this.footer != null) {
            removeView(this.footer.getView());
        }
        this.footer = footer;
        addView(footer.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        footer.getView().setVisibility(GONE);
        footer.onInitialized(kernel, footerHeight, footerHeight * 2);
        footer.setNoMoreData(noMoreData);
        return this;
    }

    @Override
    public RefreshHeader getRefreshHeader() {
        return header;
    }

    @Override
    public RefreshFooter getRefreshFooter() {
        return footer;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        manualLoadMore = true;
        enableLoadMore = enabled;
        updateFooter();
        return this;
    }

    @Override
    public RefreshLayout setEnableFooterFollowWhenLoadFinished(boolean enabled) {
        footerFollowWhenLoadFinished = enabled;
        updateFooter();
        return this;
    }

    @Override
    public RefreshLayout setEnableOverScrollDrag(boolean enabled) {
        enableOverScrollDrag = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableOverScrollBounce(boolean enabled) {
        enableOverScrollBounce = enabled;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        enableLoadMore = enableLoadMore || (!manualLoadMore && listener != null);
        return this;
    }

    public RefreshLayout setOnMultiPurposeListener(OnMultiPurposeListener listener) {
        multiPurposeListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        if (state == RefreshState.Loading && noMoreData) {
            finishLoadMore();
        }
        this.noMoreData = noMoreData;
        if (footer != null) {
            footer.setNoMoreData(noMoreData);
        }
        updateFooter();
        return this;
    }

    @Override
    public RefreshLayout setScrollBoundaryDecider(ScrollBoundaryDecider boundary) {
        scrollBoundaryDecider = boundary;
        return this;
    }

    public RefreshState getState() {
        return state;
    }

    @Override
    public boolean autoRefresh() {
        if (!enableRefresh || state != RefreshState.None) {
            return false;
        }
        // The refresh starts at once and the listeners are called synchronously, with no opening
        // animation as in the library.
        notifyState(RefreshState.Refreshing);
        if (header != null) {
            header.getView().setVisibility(VISIBLE);
            header.onReleased(this, headerHeight, headerHeight * 2);
            header.onStartAnimator(this, headerHeight, headerHeight * 2);
        }
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
        if (multiPurposeListener != null) {
            multiPurposeListener.onRefresh(this);
        }
        return true;
    }

    @Override
    public boolean autoLoadMore() {
        if (!enableLoadMore || noMoreData || state != RefreshState.None) {
            return false;
        }
        notifyState(RefreshState.Loading);
        updateFooter();
        if (footer != null) {
            footer.onReleased(this, footerHeight, footerHeight * 2);
            footer.onStartAnimator(this, footerHeight, footerHeight * 2);
        }
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(this);
        }
        if (multiPurposeListener != null) {
            multiPurposeListener.onLoadMore(this);
        }
        return true;
    }

    @Override
    public RefreshLayout finishRefresh() {
        if (state == RefreshState.Refreshing) {
            if (header != null) {
                // The int that onFinish returns is ignored and the header is hidden at once, while
                // the library waits that long before retracting it.
                header.onFinish(this, true);
                header.getView().setVisibility(GONE);
            }
            notifyState(RefreshState.None);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        return finishLoadMore(true);
    }

    @Override
    public RefreshLayout finishLoadMore(boolean success) {
        if (state == RefreshState.Loading) {
            if (footer != null) {
                footer.onFinish(this, success);
            }
            notifyState(RefreshState.None);
            updateFooter();
        }
        return this;
    }

    /**
     * Only the header and footer hear of state changes here; the library also passes them to the
     * multi-purpose listener's onStateChanged.
     */
    private void notifyState(RefreshState newState) {
        RefreshState old = state;
        state = newState;
        if (header != null) {
            header.onStateChanged(this, old, newState);
        }
        if (footer != null) {
            footer.onStateChanged(this, old, newState);
        }
    }

    private void updateFooter() {
        if (footer != null) {
            boolean shown = enableLoadMore && (state == RefreshState.Loading || (noMoreData && footerFollowWhenLoadFinished));
            footer.getView().setVisibility(shown ? VISIBLE : GONE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            spinner = 0;
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() < downY && scrollBoundaryDecider != null
                && scrollBoundaryDecider.canLoadMore(content)) {
            autoLoadMore();
            return false;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && enableRefresh && state == RefreshState.None
                && ev.getY() > downY && (scrollBoundaryDecider != null ? scrollBoundaryDecider.canRefresh(content)
                : content == null || !content.canScrollVertically(-1));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (header == null || !enableRefresh || (state != RefreshState.None && state != RefreshState.PullDownToRefresh
                && state != RefreshState.ReleaseToRefresh)) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Half the finger's travel, with no upper bound: a 300 px pull gives a spinner of
                // 150. The library damps the pull so it never passes the max drag height.
                spinner = Math.max(0, (int) ((ev.getY() - downY) / 2));
                // Only the header's visibility follows the drag. The header is laid out at its
                // full measured height, and the content is never moved by the spinner as the
                // library moves it.
                header.getView().setVisibility(spinner > 0 ? VISIBLE : GONE);
                header.onMoving(true, spinner * 1f / headerHeight, spinner, headerHeight, headerHeight * 2);
                if (multiPurposeListener != null) {
                    multiPurposeListener.onHeaderMoving(header, true, spinner * 1f / headerHeight, spinner, headerHeight, headerHeight * 2);
                }
                RefreshState pulled = spinner >= headerHeight ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh;
                if (pulled != state) {
                    notifyState(pulled);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean release = state == RefreshState.ReleaseToRefresh && ev.getActionMasked() == MotionEvent.ACTION_UP;
                header.onMoving(false, 0, 0, headerHeight, headerHeight * 2);
                notifyState(RefreshState.None);
                header.getView().setVisibility(GONE);
                spinner = 0;
                if (release) {
                    autoRefresh();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int used = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != content && child.getVisibility() != GONE) {
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
                used += child.getMeasuredHeight();
            }
        }
        if (content != null) {
            int contentHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? 0 : Math.max(0, height - used);
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), contentHeight == 0
                    ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED) : MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? used + (content == null ? 0 : content.getMeasuredHeight()) : height);
    }

    /**
     * Visible children are simply stacked as header, content, footer, so a shown header or footer
     * pushes or shrinks the content, where the library slides them in from outside the content's
     * bounds.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = 0;
        View[] order = {header == null ? null : header.getView(), content, footer == null ? null : footer.getView()};
        for (View child : order) {
            if (child != null && child.getVisibility() != GONE) {
                child.layout(0, top, child.getMeasuredWidth(), top + child.getMeasuredHeight());
                top += child.getMeasuredHeight();
            }
        }
    }
}
