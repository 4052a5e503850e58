package com.evmeto.api.h5.event;

/**
 * Posted when a page reports its JS ready (Command.onWebJavaScriptReady), with what it sent.
 */
public class WebJsReadyEvent {

    public final int webViewHash;

    public final String webCallerTag;

    public final String data;

    public WebJsReadyEvent(int webViewHash, String webCallerTag, String data) {
        this.webViewHash = webViewHash;
        this.webCallerTag = webCallerTag;
        this.data = data;
    }

    @Override
    public String toString() {
        return "WebJsReadyEvent{" +
                "webViewHash=" + webViewHash +
                ", webCallerTag='" + webCallerTag + '\'' +
                ", data='" + data + '\'' +
                '}';
    }
}
