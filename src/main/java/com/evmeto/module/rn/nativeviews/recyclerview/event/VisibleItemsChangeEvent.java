package com.evmeto.module.rn.nativeviews.recyclerview.event;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * The first or last visible item of the list changed; JS receives {firstIndex, lastIndex} as
 * onVisibleItemsChange.
 */
public class VisibleItemsChangeEvent extends Event<VisibleItemsChangeEvent> {

    public static final String EVENT_NAME = "topVisibleItemsChange";

    private final int firstIndex;
    private final int lastIndex;

    /**
     * The event's own time is taken when it is made (uptime), as every React Native event's;
     * changeTime, the caller's clock, isn't sent.
     */
    public VisibleItemsChangeEvent(int viewTag, long changeTime, int firstIndex, int lastIndex) {
        super(viewTag);
        this.firstIndex = firstIndex;
        this.lastIndex = lastIndex;
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        WritableMap data = Arguments.createMap();
        data.putInt("firstIndex", firstIndex);
        data.putInt("lastIndex", lastIndex);
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), data);
    }
}
