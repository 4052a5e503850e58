package tv.douyu.lib.ui.webview;

/**
 * The page's performance.timing marks (epoch milliseconds, parsed by fastjson from the page's
 * JSON), plus the load result filled in by the WebViewClient.
 */
public class TimingBean {
    public long navigationStart;
    public long redirectStart;
    public long redirectEnd;
    public long domainLookupStart;
    public long domainLookupEnd;
    public long connectStart;
    public long connectEnd;
    public long requestStart;
    public long responseStart;
    public long responseEnd;
    public long domContentLoadedEventStart;
    public long domContentLoadedEventEnd;
    public long loadEventEnd;

    /**
     * 0 for a page that loaded, otherwise the WebView error code.
     */
    public int errorCode;
    public String url;
    /**
     * Milliseconds from creating the WebView to its loadUrl call.
     */
    public long prepareTime;
}
