package tv.douyu.view.eventbus;

/**
 * Posted when a web page (activity, dialog or fragment) closes its WebView.
 */
public class WebClosedEvent {

    public final int webViewHash;

    public final String webCallerTag;

    public WebClosedEvent(int webViewHash, String webCallerTag) {
        this.webViewHash = webViewHash;
        this.webCallerTag = webCallerTag;
    }
}
