package com.evmeto.module.rn.nativeviews.recyclerview.event;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * The list was scrolled to its end; JS receives it as onLoadMore. Repeats while the end is
 * reached are coalesced.
 */
public class LoadMoreEvent extends Event<LoadMoreEvent> {

    public static final String EVENT_NAME = "topLoadMore";

    public LoadMoreEvent(int viewTag) {
        super(viewTag);
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), Arguments.createMap());
    }
}
