package tv.douyu.lib.ui.webview;

/**
 * Receives the page load timing of a ProgressWebView page, or the error code of a failed load.
 */
public interface H5AnalysisListener {

    void onTimingCollected(TimingBean bean);
}
