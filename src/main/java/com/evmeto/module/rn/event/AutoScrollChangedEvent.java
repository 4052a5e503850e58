/*
 * Event object carrying the new on or off value of auto scroll.
 */
package com.evmeto.module.rn.event;

public class AutoScrollChangedEvent {
    public boolean autoScroll;

    public AutoScrollChangedEvent(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }
}
