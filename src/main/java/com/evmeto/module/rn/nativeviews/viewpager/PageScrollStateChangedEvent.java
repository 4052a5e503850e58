/*
 * Holds one state string and sends it to JS as the pageScrollState key of a new map;
 * RCTReactViewPagerManager registers the name as onPageScrollStateChanged.
 */
package com.evmeto.module.rn.nativeviews.viewpager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * The pager's scroll state changed: {pageScrollState} is idle, dragging or settling.
 */
class PageScrollStateChangedEvent extends Event<PageScrollStateChangedEvent> {

    /**
     * Must match the key in RCTReactViewPagerManager.getExportedCustomDirectEventTypeConstants, or
     * JS never receives the event.
     */
    static final String EVENT_NAME = "topPageScrollStateChanged";

    private final String pageScrollState;

    PageScrollStateChangedEvent(int viewTag, String pageScrollState) {
        super(viewTag);
        // The string is passed through as given; the pager decides which of idle, dragging or
        // settling it sends.
        this.pageScrollState = pageScrollState;
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        WritableMap data = Arguments.createMap();
        // JS reads the state from event.nativeEvent.pageScrollState.
        data.putString("pageScrollState", pageScrollState);
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), data);
    }
}
