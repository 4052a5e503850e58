/*
 * Provides a ViewPager for React Native whose pages are kept in a list-backed adapter and are
 * added or removed by index. Page scroll, selection and scroll-state changes are sent to JS
 * through the UIManager event dispatcher. Selections made through selectPage are not reported. The
 * scrollEnabled flag gates both touch interception and touch handling. While a touch is in
 * progress, every enclosing IDragLayout ancestor has dragging turned off, and it is turned back on
 * at release.
 */
package com.evmeto.module.rn.nativeviews.viewpager;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.evmeto.api.player.proxy.IDragLayout;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.facebook.react.uimanager.events.NativeGestureUtil;

import java.util.ArrayList;
import java.util.List;

public class RCTReactViewPager extends ViewPager {

    private final EventDispatcher eventDispatcher;
    // This is needed to avoid sending native events caused by adapter changes
    // i.e. no user actions
    private boolean settingCurrentItem;
    //设置是否可以滑动
    private boolean scrollEnabled = true;

    public RCTReactViewPager(ReactContext reactContext) {
        super(reactContext);
        // The dispatcher is looked up once, which requires the UIManagerModule to be registered on
        // this context.
        eventDispatcher = reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher();
        settingCurrentItem = false;
        setOnPageChangeListener(new PageChangeListener());
        setAdapter(new Adapter());
    }

    @Override
    public Adapter getAdapter() {
        return (Adapter) super.getAdapter();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When scrolling is disabled the pager never intercepts, so its children keep receiving
        // the touch.
        if (this.scrollEnabled) {
            updateTouchState(ev);
            if (super.onInterceptTouchEvent(ev)) {
                // Once the pager takes over the gesture, React Native is told that a native
                // gesture started, so JS stops handling this touch.
                NativeGestureUtil.notifyNativeGestureStarted(this, ev);
                return true;
            }
        }
        return false;
    }

    /**
     * Both touch handlers pass the same events through updateTouchState, so this flag keeps each
     * press to one disable call and one re-enable call.
     */
    private boolean touchActive = false;

    private void updateTouchState(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && !touchActive) {
            touchActive = true;
            notifyDragLayouts(true);
        } else if ((ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) && touchActive) {
            touchActive = false;
            notifyDragLayouts(false);
        }
    }

    /**
     * Walks every ancestor up to the root, so each enclosing IDragLayout stops dragging while the
     * pager is touched, not only the nearest one.
     */
    private void notifyDragLayouts(boolean active) {
        ViewParent parent = getParent();
        while (parent != null) {
            if (parent instanceof IDragLayout) {
                ((IDragLayout) parent).setDragEnabled(!active);
            }
            parent = parent.getParent();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!this.scrollEnabled) {
            // A disabled pager consumes no touches and does not update touchActive.
            return false;
        }
        updateTouchState(ev);
        return super.onTouchEvent(ev);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    public void selectPage(int index,boolean smoothScroll) {
        // The flag is true only during this synchronous setCurrentItem call, so onPageSelected
        // skips the event it triggers, while scroll events are still sent.
        settingCurrentItem = true;
        setCurrentItem(index, smoothScroll);
        settingCurrentItem = false;
    }

    void addPageView(View pageView, int position) {
        getAdapter().addViewAt(pageView, position);
    }

    void removePageAt(int index) {
        getAdapter().removeViewAt(index);
    }

    int getViewCountInAdapter() {
        return getAdapter().getCount();
    }

    View getPageView(int index){
        return getAdapter().getView(index);
    }

    public void setViews(List<View> viewList){
        getAdapter().setViewList(viewList);
    }

    public void clearPages(){
        getAdapter().clearViews(this);
    }

    private class Adapter extends PagerAdapter {
        private final List<View> views = new ArrayList<>();
        private boolean invalidated = false;

        void addViewAt(View view, int position) {
            views.add(position, view);
            notifyDataSetChanged();
            // With the offscreen limit equal to the page count, every page stays attached instead
            // of being destroyed and re-instantiated while swiping.
            setOffscreenPageLimit(views.size());
        }

        void removeViewAt(int position){
            views.remove(position);
            notifyDataSetChanged();
            setOffscreenPageLimit(views.size());
        }

        void setViewList(List<View> viewList){
            views.clear();
            views.addAll(viewList);
            notifyDataSetChanged();
            // Resetting the flag lets getItemPosition report real indexes again after an earlier
            // clearViews.
            invalidated = false;
        }

        void clearViews(ViewPager viewPager){
            views.clear();
            viewPager.removeAllViews();
            // With the flag set, getItemPosition returns POSITION_NONE for every object, so the
            // pager drops its old items on its next update.
            invalidated = true;
        }

        View getView(int position){
            return views.get(position);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning the current index lets the pager keep pages that only moved; for example,
            // after an insert at 0 the old first page reports 1.
            return !invalidated && views.contains(object)
                    ? views.indexOf(object)
                    : POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            // The page is attached at child index 0 with default layout params; the view itself
            // serves as the item key.
            container.addView(view, 0, generateDefaultLayoutParams());
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Items are the page views themselves, so identity comparison is enough.
            return view == object;
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {
            // Sent on every scroll frame with the leftmost visible position and the fraction it is
            // offset.
            eventDispatcher.dispatchEvent(
                    new PageScrollEvent(getId(), position, offset));
        }

        @Override
        public void onPageSelected(int position) {
            if (!settingCurrentItem) {
                eventDispatcher.dispatchEvent(
                        new PageSelectedEvent(getId(), position));
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            String pageScrollState;
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    pageScrollState = "idle";
                    break;

                case ViewPager.SCROLL_STATE_DRAGGING:
                    pageScrollState = "dragging";
                    break;

                case ViewPager.SCROLL_STATE_SETTLING:
                    pageScrollState = "settling";
                    break;

                default:
                    // Any state other than the three ViewPager constants throws, so no event is
                    // sent with an unknown state name.
                    throw new IllegalStateException("Unsupported pageScrollState");
            }

            eventDispatcher.dispatchEvent(
                    new PageScrollStateChangedEvent(getId(), pageScrollState));
        }
    }
}
