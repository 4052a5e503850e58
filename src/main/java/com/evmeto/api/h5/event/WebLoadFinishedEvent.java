/*
 * Immutable event that names a finished WebView by hash and caller tag, plus an isJsCall flag.
 */
package com.evmeto.api.h5.event;

public class WebLoadFinishedEvent {


    /**
     * Kept as an int, so the event holds no reference to the view itself.
     */
    public final int webViewHash;

    public final String webCallerTag;

    public final boolean isJsCall;

    public WebLoadFinishedEvent(int webViewHash, String webCallerTag, boolean isJsCall) {
        this.webViewHash = webViewHash;
        this.webCallerTag = webCallerTag;
        this.isJsCall = isJsCall;
    }


    /**
     * Shorthand for the three-argument form with isJsCall set to false.
     */
    public WebLoadFinishedEvent(int webViewHash, String webCallerTag) {
        this.webViewHash = webViewHash;
        this.webCallerTag = webCallerTag;
        this.isJsCall = false;
    }


    @Override
    public String toString() {
        return "WebLoadFinishedEvent{" +
                "webViewHash=" + webViewHash +
                ", webCallerTag='" + webCallerTag + '\'' +
                ", isJsCall=" + isJsCall +
                '}';
    }
}
