/*
 * Vertical list whose items are React-rendered views held by an RCTRecyclerViewAdapter, laid out
 * by a LinearLayoutManager set in initialize. It sends events to JS through the delegate's
 * ReactContext, tagged with the delegate's view tag: load-more at the bottom, drag begin and end,
 * scroll updates, and changes in the visible item range. With no delegate or context these events
 * are dropped. Layout requests are followed by one posted manual layout pass, and the scroll
 * methods take ScrollOptions to align the target item or set smooth-scroll speed.
 */
package com.evmeto.module.rn.nativeviews.recyclerview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.evmeto.module.rn.nativeviews.recyclerview.adapter.RCTRecyclerViewAdapter;
import com.evmeto.module.rn.nativeviews.recyclerview.delegate.ReactViewDelegate;
import com.evmeto.module.rn.nativeviews.recyclerview.event.LoadMoreEvent;
import com.evmeto.module.rn.nativeviews.recyclerview.event.VisibleItemsChangeEvent;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.SystemClock;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.NativeGestureUtil;
import com.facebook.react.views.scroll.OnScrollDispatchHelper;
import com.facebook.react.views.scroll.ScrollEvent;
import com.facebook.react.views.scroll.ScrollEventType;
import com.facebook.react.views.scroll.VelocityHelper;
import com.orhanobut.logger.MasterLog;

public class RCTRecyclerView extends RecyclerView {

    private static final String TAG = RCTRecyclerView.class.getSimpleName();

    /**
     * Options for the scroll methods; when all are null, the plain RecyclerView behaviour is used.
     * offsetRatio places the item within the viewport's free space (0 at the top, 1 at the bottom,
     * 0.5 centred). offsetDp adds a shift in dp and is used only together with offsetRatio, and
     * millisPerInch sets smooth-scroll speed.
     */
    static class ScrollOptions {
        @Nullable
        Float millisPerInch;

        @Nullable
        Float offsetRatio;

        @Nullable
        Float offsetDp;
    }

    private ReactViewDelegate reactViewDelegate;
    /**
     * Decides which onScrollChanged calls produce a SCROLL event and supplies that event's fling
     * velocities.
     */
    private final OnScrollDispatchHelper scrollDispatchHelper = new OnScrollDispatchHelper();
    private final VelocityHelper velocityHelper = new VelocityHelper();
    /**
     * True while a manual layout pass is posted, so many layout requests made before it runs share
     * that one pass.
     */
    private boolean layoutPending = false;
    /**
     * Set when a drag is intercepted and cleared on the next ACTION_UP, so every END_DRAG comes
     * after a BEGIN_DRAG.
     */
    private boolean isDragging;

    // 首个和最后可见的位置
    private int firstVisiblePosition,lastVisiblePosition;

    public RCTRecyclerView(Context context) {
        super(context);
        initialize();
    }

    public void setReactViewDelegate(ReactViewDelegate delegate) {
        reactViewDelegate = delegate;
    }

    public RCTRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RCTRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * The cast works because RecyclerView's default animator is a DefaultItemAnimator, and turning
     * off change animations stops updated items from cross-fading. The methods below cast to the
     * adapter and layout manager set here.
     */
    public void initialize() {
        setHasFixedSize(true);
        ((DefaultItemAnimator) this.getItemAnimator()).setSupportsChangeAnimations(false);
        setLayoutManager(new LinearLayoutManager(getContext()));
        setAdapter(new RCTRecyclerViewAdapter());
        setBackgroundColor(Color.WHITE);

        /* 监听滚动到底部，添加加载更多事件 */
        this.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            // The bottom is reached when the visible extent plus the scroll offset covers the
            // whole range. For example, with an extent of 800, an offset of 1200 and a range of
            // 2000, 800 + 1200 >= 2000, so a LoadMoreEvent is sent. Each onScrolled call that
            // meets the test sends a new event, and nothing here suppresses repeats.
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                /** 滚动到底部时发送加载更多事件 */
                if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange()) {
                    if (reactViewDelegate != null) {
                        LoadMoreEvent loadMoreEvent = new LoadMoreEvent(reactViewDelegate.getViewTag());
                        ReactContext ctx = reactViewDelegate.getReactContext();
                        if (ctx != null) {
                            ctx.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(loadMoreEvent);
                        }
                    }
                }
            }
        });
    }

    /**
     * These helpers cast the adapter to RCTRecyclerViewAdapter, so they throw if another adapter
     * has replaced the one set in initialize.
     */
    public void addItemView(RCTRecyclerItemView itemView, int position) {
        ((RCTRecyclerViewAdapter) getAdapter()).addView(itemView, position);
    }

    public void removeItemAt(int position) {
        ((RCTRecyclerViewAdapter) getAdapter()).removeViewAt(position);
    }

    /**
     * Returns the adapter's getViewCount, which is a different call from the getItemCount that
     * getItemCount below uses.
     */
    public int getChildCountFromAdapter() {
        return ((RCTRecyclerViewAdapter) getAdapter()).getViewCount();
    }

    public View getItemView(int position) {
        return ((RCTRecyclerViewAdapter) getAdapter()).getView(position);
    }

    public void setItemCount(int itemCount) {
        ((RCTRecyclerViewAdapter) getAdapter()).setItemCount(itemCount);
    }

    public int getItemCount() {
        return getAdapter().getItemCount();
    }

    /**
     * A new animator is created with change animations off, matching initialize; passing false
     * removes item animations entirely.
     */
    public void setItemAnimatorEnabled(boolean enabled) {
        if (enabled) {
            DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
            itemAnimator.setSupportsChangeAnimations(false);
            setItemAnimator(itemAnimator);
        } else {
            setItemAnimator(null);
        }
    }

    /**
     * Acts only when RecyclerView itself decides to intercept, which is when a touch turns into a
     * scroll drag. It tells React Native that a native gesture has taken the touch, marks the drag
     * and sends BEGIN_DRAG with the current vertical offset and zero velocity. The x offset is
     * always 0 and the view width is reported as the content width, since the list scrolls only
     * vertically.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (super.onInterceptTouchEvent(e)) {
            // 拦截到滑动时通知RN层开始拖动
            NativeGestureUtil.notifyNativeGestureStarted(this, e);
            isDragging = true;
            if (reactViewDelegate != null) {
                ReactContext reactContext = reactViewDelegate.getReactContext();
                if (reactContext != null) {
                    reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher()
                            .dispatchEvent(ScrollEvent.obtain(
                                    reactViewDelegate.getViewTag(),
                                    ScrollEventType.BEGIN_DRAG,
                                    0,
                                    computeVerticalScrollOffset(),
                                    0,
                                    0,
                                    getWidth(),
                                    computeVerticalScrollRange(),
                                    getWidth(),
                                    getHeight()
                            ));
                }
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);


        // The event's y offset comes from computeVerticalScrollOffset, not from t, because the
        // list's position is tracked by its layout manager rather than by the view's own scroll
        // values.
        if (scrollDispatchHelper.onScrollChanged(l, t)) {
            if (reactViewDelegate != null) {
                ReactContext reactContext = reactViewDelegate.getReactContext();
                if (reactContext != null) {
                    reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher()
                            .dispatchEvent(ScrollEvent.obtain(
                                    reactViewDelegate.getViewTag(),
                                    ScrollEventType.SCROLL,
                                    0,
                                    computeVerticalScrollOffset(),
                                    scrollDispatchHelper.getXFlingVelocity(),
                                    scrollDispatchHelper.getYFlingVelocity(),
                                    getWidth(),
                                    computeVerticalScrollRange(),
                                    getWidth(),
                                    getHeight()
                            ));
                }
            }
        }



        // The casts rely on the LinearLayoutManager from initialize. Only a changed range is sent:
        // after 3 to 9 has been reported, a scroll showing 4 to 10 sends one event with 4 and 10
        // and stores them, and later calls still showing 4 to 10 send nothing.
        int firstIndex = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
        int endIndex = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();

        if (firstIndex != firstVisiblePosition || endIndex != lastVisiblePosition) {
            MasterLog.g(TAG, "onScrollChanged, firstIndex=" + firstIndex + ", lastIndex=" + endIndex);
            if (reactViewDelegate != null) {
                ReactContext reactContext = reactViewDelegate.getReactContext();
                if (reactContext != null) {
                    reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher()
                            .dispatchEvent(new VisibleItemsChangeEvent(reactViewDelegate.getViewTag(), SystemClock.nanoTime(), firstIndex, endIndex));
                }
            }
            firstVisiblePosition = firstIndex;
            lastVisiblePosition = endIndex;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // END_DRAG only follows a BEGIN_DRAG from onInterceptTouchEvent; its velocity is taken
        // from the moves tracked up to this up event.
        velocityHelper.calculateVelocity(ev);
        // ACTION_MASK drops the pointer-index bits, so only the kind of action is compared.
        if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP && isDragging) {
            isDragging = false;


            if (reactViewDelegate != null) {
                ReactContext reactContext = reactViewDelegate.getReactContext();
                if (reactContext != null) {
                    reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher()
                            .dispatchEvent(ScrollEvent.obtain(
                                    reactViewDelegate.getViewTag(),
                                    ScrollEventType.END_DRAG,
                                    0,
                                    computeVerticalScrollOffset(),
                                    velocityHelper.getXVelocity(),
                                    velocityHelper.getYVelocity(),
                                    getWidth(),
                                    computeVerticalScrollRange(),
                                    getWidth(),
                                    getHeight()
                            ));
                }
            }
        }
        // super runs after the event is sent, so RecyclerView still scrolls and flings on this
        // touch.
        return super.onTouchEvent(ev);
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        // Schedule a single manual layout pass after the layout request
        if (!layoutPending) {
            // The flag is set before posting, so later calls made before the pass runs do not post
            // again.
            layoutPending = true;
            post(new Runnable() {
                @SuppressLint("WrongCall")
                @Override
                public void run() {
                    // The flag is cleared before laying out, so a layout request made during this
                    // pass can schedule the next one.
                    layoutPending = false;
                    // Manually lay out the RecyclerView so its scroll range is updated
                    RCTRecyclerView.this.layout(getLeft(), getTop(), getRight(), getBottom());
                    onLayout(false, getLeft(), getTop(), getRight(), getBottom());
                }
            });
        }
    }

    /**
     * Goes through the options path with every option null, which falls back to the plain scroll.
     */
    @Override
    public void scrollToPosition(int position) {
        scrollToPositionWithOptions(position, new ScrollOptions());
    }

    /**
     * Without offsetRatio this is a plain scroll. The height-0 retry listener removes itself
     * before calling again, so it fires once per wait and retries with the same options.
     */
    public void scrollToPositionWithOptions(final int position, final ScrollOptions options) {
        if (options.offsetRatio == null) {
            super.scrollToPosition(position);
            return;
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        final View child = ((RCTRecyclerViewAdapter) getAdapter()).getViewByItemIndex(position);
        if (child == null) {
            // No view for this position, fall back to a plain scroll
            super.scrollToPosition(position);
            return;
        }

        final int childHeight = child.getHeight();
        if (childHeight == 0) {
            // Not laid out yet: retry once the view has been laid out
            child.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(
                  View v,
                  int left,
                  int top,
                  int right,
                  int bottom,
                  int oldLeft,
                  int oldTop,
                  int oldRight,
                  int oldBottom) {
                    child.removeOnLayoutChangeListener(this);
                    scrollToPositionWithOptions(position, options);
                }
            });
            return;
        }

        // The offset is measured inside the padding: parentHeight excludes both paddings, the free
        // space (parentHeight - childHeight) is scaled by offsetRatio, and offsetDp is then added
        // in pixels. Example: a 1000 px list with no padding, a 200 px item, ratio 0.5 and 10dp at
        // density 2 give 400 + 20 = 420, so the item's top sits 420 px below the top padding. An
        // item taller than the list gets a negative offset.
        int parentTop = layoutManager.getPaddingTop();
        int parentHeight = layoutManager.getHeight() - layoutManager.getPaddingBottom() - parentTop;
        float offsetRatio = (parentHeight - childHeight) * options.offsetRatio.floatValue();
        float offset = options.offsetDp != null ? PixelUtil.toPixelFromDIP(options.offsetDp.floatValue()) : 0.0F;
        layoutManager.scrollToPositionWithOffset(position, (int) (offset + offsetRatio));
    }

    @Override
    public void smoothScrollToPosition(int position) {
        // Every option is null here, so the default speed is used and the item snaps to the top.
        smoothScrollToPositionWithOptions(position, new ScrollOptions());
    }

    public void smoothScrollToPositionWithOptions(final int position, final ScrollOptions options) {
        SmoothScroller scroller = new LinearSmoothScroller(getContext()) {

            // SNAP_TO_START lines the item's top up with the list's top whenever no offsetRatio is
            // given.
            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                LinearLayoutManager lm = (LinearLayoutManager) getLayoutManager();
                return lm.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // millisPerInch divided by the screen's dpi gives milliseconds per pixel; for
                // example, 100 ms per inch at 400 dpi is 0.25 ms per pixel.
                return options.millisPerInch != null
                  ? options.millisPerInch / displayMetrics.densityDpi
                  : super.calculateSpeedPerPixel(displayMetrics);
            }

            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                // Final location of child on screen will match specified offsetRatio.
                if (options.offsetRatio != null) {
                    int childHeight = viewEnd - viewStart;
                    // Use RecyclerView height not including padding during scroll calculation
                    int parentHeight = boxEnd - boxStart;
                    float offset = options.offsetDp != null ? PixelUtil.toPixelFromDIP(options.offsetDp.floatValue()) : 0.0F;
                    float offsetRatio = (parentHeight - childHeight) * options.offsetRatio;
                    // Returns how far to move the item so its top lands at boxStart, plus
                    // offsetRatio of the free space, plus offsetDp. Example: a box from 0 to 1000,
                    // a 200 px item starting at 1500, ratio 0.5 and no dp offset give 400 - 1500 =
                    // -1100, and the negative result moves the item up.
                    return (int) (offset + (offsetRatio + boxStart) - viewStart);
                } else {
                    // No offset ratio: default behaviour
                    return super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPreference);
                }
            }

        };
        // The target must be set before startSmoothScroll hands the scroller to the layout
        // manager.
        scroller.setTargetPosition(position);
        getLayoutManager().startSmoothScroll(scroller);
    }
}
