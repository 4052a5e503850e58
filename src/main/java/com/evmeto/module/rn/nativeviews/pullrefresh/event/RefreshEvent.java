/*
 * Carries no data: dispatching sends an empty map under this event's name to the view whose tag it
 * was built with.
 */
package com.evmeto.module.rn.nativeviews.pullrefresh.event;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * Pull-to-refresh started on an RCTPullRefresh; JS receives it as startRefresh.
 */
public class RefreshEvent extends Event<RefreshEvent> {

    /**
     * JS sees the event under whatever registration name its view manager maps this string to.
     */
    public static final String EVENT_NAME = "RefreshEvent";

    public RefreshEvent(int viewTag) {
        super(viewTag);
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        // A new empty map, never null, so JS handlers always get an object.
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), Arguments.createMap());
    }
}
