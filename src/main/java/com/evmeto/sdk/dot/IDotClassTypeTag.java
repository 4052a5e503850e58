package com.evmeto.sdk.dot;

/**
 * Marker interfaces an Activity implements to say what kind of page it is, checked with
 * instanceof by the activity manager.
 */
public interface IDotClassTypeTag {

    /**
     * The app's main (home) activity.
     */
    interface IDotMainActivityTag extends IDotClassTypeTag {
    }

    /**
     * A live or video player activity.
     */
    interface IDotPlayerTag extends IDotClassTypeTag {
    }
}
