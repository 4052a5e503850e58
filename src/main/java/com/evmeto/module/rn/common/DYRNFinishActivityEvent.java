package com.evmeto.module.rn.common;

/**
 * Posted on the EventBus to close the React screens showing screenName ("module.component").
 */
public class DYRNFinishActivityEvent {
    public final String screenName;

    public DYRNFinishActivityEvent(String screenName) {
        this.screenName = screenName;
    }
}
