/*
 * Bridges JS to RCTReactViewPager: it creates the pager, passes scrollEnabled, routes React's
 * child add, count, lookup and remove calls to the pager's page list instead of its plain
 * children, runs the two page commands and exports the three event names. React's child indices
 * therefore always refer to pages in the pager's adapter.
 */
package com.evmeto.module.rn.nativeviews.viewpager;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

import javax.annotation.Nullable;

/**
 * The pager JS renders as RCTReactViewPager: its children are the pages.
 */
public class RCTReactViewPagerManager extends ViewGroupManager<RCTReactViewPager> {

    /**
     * Numeric ids that JS reaches by name through getCommandsMap; receiveCommand switches on the
     * same values.
     */
    public static final int COMMAND_SET_PAGE = 1;
    public static final int COMMAND_SET_PAGE_WITHOUT_ANIMATION = 2;

    @Override
    public String getName() {
        return RCTReactViewPager.class.getSimpleName();
    }

    @Override
    protected RCTReactViewPager createViewInstance(ThemedReactContext reactContext) {
        return new RCTReactViewPager(reactContext);
    }

    /**
     * With defaultBoolean true, removing the prop from JS re-enables swiping instead of leaving it
     * off.
     */
    @ReactProp(name = "scrollEnabled", defaultBoolean = true)
    public void setScrollEnabled(RCTReactViewPager viewPager, boolean value) {
        viewPager.setScrollEnabled(value);
    }

    /**
     * True so React does not position the pages itself; the pager lays them out as pages.
     */
    @Override
    public boolean needsCustomLayoutForChildren() {
        return true;
    }

    @Override
    public void addView(RCTReactViewPager parent, View child, int index) {
        // The child becomes a page at React's index rather than a direct view child.
        parent.addPageView(child, index);
    }

    @Override
    public int getChildCount(RCTReactViewPager parent) {
        // The count comes from the adapter so it agrees with the pages addPageView inserted.
        return parent.getViewCountInAdapter();
    }

    @Override
    public View getChildAt(RCTReactViewPager parent, int index) {
        return parent.getPageView(index);
    }

    @Override
    public void removeViewAt(RCTReactViewPager parent, int index) {
        // Removes the page at React's index, keeping the adapter in step with React's child list.
        parent.removePageAt(index);
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        return MapBuilder.of("setPage", COMMAND_SET_PAGE, "setPageWithoutAnimation", COMMAND_SET_PAGE_WITHOUT_ANIMATION);
    }

    @Override
    public void receiveCommand(RCTReactViewPager viewPager, int commandType, @Nullable ReadableArray args) {
        switch (commandType) {
            case COMMAND_SET_PAGE:
                // args must hold the target page at slot 0; true animates the scroll, while the
                // next case jumps there.
                viewPager.selectPage(args.getInt(0), true);
                return;
            case COMMAND_SET_PAGE_WITHOUT_ANIMATION:
                viewPager.selectPage(args.getInt(0), false);
                return;
            default:
                // Unknown ids fail loudly, naming the id and this manager, e.g. "Unsupported
                // command 3 received by RCTReactViewPagerManager.".
                throw new IllegalArgumentException(String.format("Unsupported command %d received by %s.",
                        commandType, getClass().getSimpleName()));
        }
    }

    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Maps each native event name to the prop JS listens on, e.g. topPageSelected to
        // onPageSelected.
        return MapBuilder.of(
                PageScrollEvent.EVENT_NAME, MapBuilder.of("registrationName", "onPageScroll"),
                PageScrollStateChangedEvent.EVENT_NAME, MapBuilder.of("registrationName", "onPageScrollStateChanged"),
                PageSelectedEvent.EVENT_NAME, MapBuilder.of("registrationName", "onPageSelected"));
    }
}
