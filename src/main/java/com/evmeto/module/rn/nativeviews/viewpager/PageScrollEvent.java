package com.evmeto.module.rn.nativeviews.viewpager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * The pager scrolled: {position, offset}, offset in [0, 1) from that page towards the next.
 */
class PageScrollEvent extends Event<PageScrollEvent> {

    static final String EVENT_NAME = "topPageScroll";

    private final int position;
    private final float offset;

    PageScrollEvent(int viewTag, int position, float offset) {
        super(viewTag);
        this.position = position;
        // a NaN offset would break the JS side's number
        this.offset = Float.isInfinite(offset) || Float.isNaN(offset) ? 0 : offset;
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        WritableMap data = Arguments.createMap();
        data.putInt("position", position);
        data.putDouble("offset", offset);
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), data);
    }
}
