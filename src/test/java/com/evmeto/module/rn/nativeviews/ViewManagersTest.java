/*
 * Creates views through the app's React Native view managers, then drives them with manager
 * setters, named commands and raw touch events. Results are checked on the views' state and on the
 * events JsSide records. The first create(...) in a test builds a Page activity, plus the JsSide
 * and themed context that later creates in that test reuse. Every created view gets id 11, which
 * the tests match as the event view tag. Touch, paging and layout run on a real view tree by
 * making views the activity's content. The GIF and video tests load from the local TribeServer.
 */
package com.evmeto.module.rn.nativeviews;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evmeto.api.player.proxy.IDragLayout;
import com.evmeto.module.base.SoraActivity;
import com.evmeto.module.rn.JsSide;
import com.evmeto.module.rn.gif.RCTGifImageManager;
import com.evmeto.module.rn.gif.RCTGifImageView;
import com.evmeto.module.rn.nativeviews.pullrefresh.RCTPullRefresh;
import com.evmeto.module.rn.nativeviews.pullrefresh.RCTPullRefreshViewManager;
import com.evmeto.module.rn.nativeviews.pullrefresh.event.RefreshEvent;
import com.evmeto.module.rn.nativeviews.recyclerview.RCTPullRefreshRecyclerView;
import com.evmeto.module.rn.nativeviews.recyclerview.RCTRecyclerItemView;
import com.evmeto.module.rn.nativeviews.recyclerview.RCTRecyclerItemViewManager;
import com.evmeto.module.rn.nativeviews.recyclerview.RCTRecyclerView;
import com.evmeto.module.rn.nativeviews.recyclerview.RCTRecyclerViewManager;
import com.evmeto.module.rn.nativeviews.recyclerview.event.RefreshDataEvent;
import com.evmeto.module.rn.nativeviews.viewpager.RCTReactViewPager;
import com.evmeto.module.rn.nativeviews.viewpager.RCTReactViewPagerManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.views.scroll.ScrollEvent;
import com.video.VideoViewManager;
import com.video.player.DYRCTVideoView;
import com.waiji.tribe.server.Reply;
import com.waiji.tribe.server.TribeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import static com.evmeto.module.rn.JsSide.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The app's native views as the host's packages register them, made and driven as React Native's
 * UI manager does for JS.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JsSide.ShadowArguments.class, JsSide.ShadowReactBridge.class}, instrumentedPackages = "com.facebook.react.bridge")
public class ViewManagersTest {

    // A fresh server per test. The gif test adds a route to it, and the video test reads its
    // videos data.
    private final TribeServer server = TribeServer.start();

    /** A native screen past the launcher's permission and start checks. */
    public static class Page extends SoraActivity {
        @Override
        protected boolean isPermissionCheckEnabled() {
            return false;
        }
    }

    // Set together by the first create() of a test and shared by later ones. JUnit's per-test
    // instance keeps them from carrying over between tests.
    private Activity activity;
    private JsSide js;
    private ThemedReactContext themed;

    @SuppressWarnings("unchecked")
    private <V extends View, M extends ViewManager> V create(Class<M> type) throws Exception {
        M manager = JsSide.viewManager(type);
        if (js == null) {
            activity = Robolectric.buildActivity(Page.class).setup().get();
            // The first manager created in a test is handed to the JsSide; later creates reuse
            // this JsSide.
            js = new JsSide(activity, manager);
            themed = new ThemedReactContext(js.context, activity);
        }
        V view = (V) manager.createViewWithProps(themed, null, null);
        // Every view gets id 11, the tag the tests expect on emitted events.
        view.setId(11);
        return view;
    }

    @Test
    public void pullRefreshStartsOnlyWhenEnabledAndCompletesOnCommand() throws Exception {
        RCTPullRefreshViewManager manager = JsSide.viewManager(RCTPullRefreshViewManager.class);
        RCTPullRefresh refresh = create(RCTPullRefreshViewManager.class);
        // Refresh starts disabled, so checkCanDoRefresh stays false until
        // setPullRefreshEnable(true) is called below.
        manager.setPullRefreshType(refresh, 1);
        View content = new FrameLayout(activity);
        manager.addView(refresh, content, 0);

        assertFalse(refresh.checkCanDoRefresh(refresh, content, null));
        manager.setPullRefreshEnable(refresh, true);
        assertTrue(refresh.checkCanDoRefresh(refresh, content, null));

        // Beginning a refresh by hand emits a RefreshEvent as the first recorded event, tagged
        // with the view's id.
        refresh.onRefreshBegin(refresh);
        assertTrue(js.events.get(0) instanceof RefreshEvent);
        assertEquals(11, js.events.get(0).getViewTag());
        // The command id is looked up by name in getCommandsMap, as JS sends it; refreshCompelte
        // is the key the manager exposes.
        manager.receiveCommand(refresh, manager.getCommandsMap().get("refreshCompelte"), null);
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void recyclerListShowsTheItemViewsJsRendersAndReportsPullToRefresh() throws Exception {
        RCTRecyclerViewManager manager = JsSide.viewManager(RCTRecyclerViewManager.class);
        RCTPullRefreshRecyclerView list = create(RCTRecyclerViewManager.class);
        RCTRecyclerItemViewManager itemManager = JsSide.viewManager(RCTRecyclerItemViewManager.class);
        manager.setPullRefreshType(list, 1);
        for (int i = 0; i < 3; i++) {
            // Each item is indexed and laid out at 100 x 50 before it is added, so the list can
            // place it by position.
            RCTRecyclerItemView item = (RCTRecyclerItemView) itemManager.createViewWithProps(themed, null, null);
            itemManager.setItemIndex(item, i);
            item.layout(0, 0, 100, 50);
            manager.addView(list, item, i);
        }
        // itemDatesetChanged with 3 tells the list it has three items to show.
        manager.receiveCommand(list, manager.getCommandsMap().get("itemDatesetChanged"), JavaOnlyArray.of(3));
        // Attaching the list and laying it out at 400 x 800 lets the inner RecyclerView bind all
        // three 50 px items.
        activity.setContentView(list, new ViewGroup.LayoutParams(400, 800));
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);

        assertEquals(3, manager.getChildCount(list));
        assertEquals(3, list.getInnerRecyclerView().getChildCount());
        ViewGroup second = (ViewGroup) list.getInnerRecyclerView().getChildAt(1);
        // Each inner child wraps the item view that JS rendered at that index as its first child.
        assertSame(manager.getChildAt(list, 1), second.getChildAt(0));

        // itemRangeRemove with arguments 2 and 1 leaves two of the three items in the adapter.
        manager.receiveCommand(list, manager.getCommandsMap().get("itemRangeRemove"), JavaOnlyArray.of(2, 1));
        assertEquals(2, list.getInnerRecyclerView().getAdapter().getItemCount());

        // Even with a null argument, onRefreshBegin emits a RefreshDataEvent carrying the list's
        // tag.
        list.onRefreshBegin(null);
        boolean refresh = false;
        for (Object event : js.events) {
            refresh |= event instanceof RefreshDataEvent && ((RefreshDataEvent) event).getViewTag() == 11;
        }
        assertTrue(refresh);
    }

    @Test
    public void aFlungListEndsItsDragWithTheFlingsSpeed() throws Exception {
        RCTPullRefreshRecyclerView list = create(RCTRecyclerViewManager.class);
        // Here the list is hosted under a ReactRootView instead of being set directly as content.
        ReactRootView root = new ReactRootView(activity);
        root.addView(list, new ViewGroup.LayoutParams(400, 800));
        activity.setContentView(root);
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);
        RCTRecyclerView inner = list.getInnerRecyclerView();

        // A DOWN at y 700 then a MOVE to 600 is a 100 px drag, well past the touch slop, so the
        // inner list intercepts and starts dragging.
        inner.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 700, 0));
        assertTrue(inner.onInterceptTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 600, 0)));
        // Three more moves, 10 ms apart, go 100 px each (to 500, 400 and 300). This gives a steady
        // upward speed before the UP at 250, at 45 ms.
        for (int i = 1; i <= 3; i++) {
            inner.onTouchEvent(MotionEvent.obtain(0, 10 + 10 * i, MotionEvent.ACTION_MOVE, 100, 600 - 100 * i, 0));
        }
        inner.onTouchEvent(MotionEvent.obtain(0, 45, MotionEvent.ACTION_UP, 100, 250, 0));

        // ScrollEvent keeps its velocity private, so it is read by reflection. The loop keeps the
        // value of the last end-drag event.
        Field velocity = ScrollEvent.class.getDeclaredField("mYVelocity");
        velocity.setAccessible(true);
        double endVelocity = 0;
        for (Object event : js.events) {
            if (event instanceof ScrollEvent && "topScrollEndDrag".equals(((ScrollEvent) event).getEventName())) {
                endVelocity = velocity.getDouble(event);
            }
        }
        // Only the magnitude is checked, so the drag direction's sign does not matter.
        assertTrue(String.valueOf(endVelocity), Math.abs(endVelocity) > 1);
    }

    /** A drag layout around the pager, as the player's drag layout holds React content. */
    static class DragLayout extends FrameLayout implements IDragLayout {
        /**
         * Records the last setDragEnabled value, so the test can see whether the pager locked
         * dragging.
         */
        boolean dragEnabled = true;

        DragLayout(Activity activity) {
            super(activity);
        }

        @Override
        public void setDragEnabled(boolean enable) {
            dragEnabled = enable;
        }
    }

    @Test
    public void aTouchedPagerHoldsItsDragLayoutStillUntilReleased() throws Exception {
        RCTReactViewPagerManager manager = JsSide.viewManager(RCTReactViewPagerManager.class);
        RCTReactViewPager pager = create(RCTReactViewPagerManager.class);
        // The pager gets one page and sits inside a DragLayout, which is shown as the content.
        manager.addView(pager, new FrameLayout(activity), 0);
        DragLayout drag = new DragLayout(activity);
        drag.addView(pager);
        activity.setContentView(drag);

        // A DOWN on the pager turns dragging off on the enclosing layout, and the UP at the same
        // point turns it back on.
        pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertFalse(drag.dragEnabled);
        pager.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(drag.dragEnabled);
    }

    @Test
    public void viewPagerShowsTheChildPagesAndJsSelectsOne() throws Exception {
        RCTReactViewPagerManager manager = JsSide.viewManager(RCTReactViewPagerManager.class);
        RCTReactViewPager pager = create(RCTReactViewPagerManager.class);
        for (int i = 0; i < 3; i++) {
            manager.addView(pager, new FrameLayout(activity), i);
        }
        activity.setContentView(pager);
        // setPageWithoutAnimation with 2 jumps straight to the last of three pages, so
        // getCurrentItem reads 2 with no animation to wait for.
        manager.receiveCommand(pager, manager.getCommandsMap().get("setPageWithoutAnimation"), JavaOnlyArray.of(2));

        assertEquals(3, manager.getChildCount(pager));
        assertEquals(2, pager.getCurrentItem());
        // Removing a page through the manager drops its count from 3 to 2.
        manager.removeViewAt(pager, 0);
        assertEquals(2, manager.getChildCount(pager));
    }

    @Test
    public void gifImageLoadsItsSourceFromTheServer() throws Exception {
        AtomicInteger loads = new AtomicInteger();
        // Counts requests to this path. The reply is a 404; the test only checks that a request
        // arrived.
        server.route("GET", "/rn/gif/loading.gif", request -> {
            loads.incrementAndGet();
            return Reply.error(404, "no gif");
        });
        RCTGifImageManager manager = JsSide.viewManager(RCTGifImageManager.class);
        RCTGifImageView gif = create(RCTGifImageManager.class);
        // The view is attached at 100 x 100 before its source is set.
        activity.setContentView(gif, new ViewGroup.LayoutParams(100, 100));
        // The source is a map whose uri points at the route added above.
        manager.setSource(gif, JavaOnlyMap.of("uri", server.url() + "/rn/gif/loading.gif"));
        waitFor(() -> loads.get() > 0);
    }

    @Test
    public void videoViewPlaysItsSourceOnTheVodPlayerAndPausesForJs() throws Exception {
        VideoViewManager manager = JsSide.viewManager(VideoViewManager.class);
        DYRCTVideoView video = create(VideoViewManager.class);
        // The source is a JSON string with streamUrl, fid and title, and the stream points at the
        // server's sample file.
        manager.setSource(video, "{\"streamUrl\":\"" + server.url() + "/vod/sample.mp4\",\"fid\":\"sample\",\"title\":\"Intro\"}");
        activity.setContentView(video, new ViewGroup.LayoutParams(320, 180));
        // The duration turns positive once the player has opened the stream, and it must equal the
        // duration_ms the server holds for "sample".
        waitFor(() -> video.getDuration() > 0);
        assertEquals(server.data().getJSONObject("videos").getJSONObject("sample").getIntValue("duration_ms"), video.getDuration());

        // Pausing through the manager, as a paused prop from JS would, stops playback. The wait
        // polls because the stop may take effect later.
        manager.setPaused(video, true);
        waitFor(() -> !video.isPlaying());
    }
}
