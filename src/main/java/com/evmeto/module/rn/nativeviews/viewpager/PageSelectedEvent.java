/*
 * Sends the chosen page's position as {position} to the pager with the given tag; the manager
 * registers it as onPageSelected.
 */
package com.evmeto.module.rn.nativeviews.viewpager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * The user selected a page: {position}.
 */
class PageSelectedEvent extends Event<PageSelectedEvent> {

    /**
     * Must match the key exported by RCTReactViewPagerManager for onPageSelected.
     */
    static final String EVENT_NAME = "topPageSelected";

    private final int position;

    PageSelectedEvent(int viewTag, int position) {
        super(viewTag);
        this.position = position;
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        WritableMap data = Arguments.createMap();
        // The index is sent as given by the pager, with no range check here.
        data.putInt("position", position);
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), data);
    }
}
