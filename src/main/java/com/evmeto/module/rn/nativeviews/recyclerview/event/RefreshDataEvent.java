/*
 * Has no payload: dispatching sends an empty map to the list whose tag it was built with.
 */
package com.evmeto.module.rn.nativeviews.recyclerview.event;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * The list was pulled to refresh; JS receives it as onPullRefresh.
 */
public class RefreshDataEvent extends Event<RefreshDataEvent> {

    /**
     * Uses the top prefix of React Native direct events; the list's manager must map it to
     * onPullRefresh in its exported event table.
     */
    public static final String EVENT_NAME = "topPullRefresh";

    public RefreshDataEvent(int viewTag) {
        super(viewTag);
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        // A new empty map each time, so handlers always receive an object.
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), Arguments.createMap());
    }
}
