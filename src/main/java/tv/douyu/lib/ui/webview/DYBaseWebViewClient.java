/*
 * Collects page-load timing and load errors from a WebView and hands them to the static listener
 * on ProgressWebView. When a page finishes, it computes a preparation time from the timestamps
 * ProgressWebView records. It then reads the page's performance.timing as JSON through
 * evaluateJavascript and parses it into a TimingBean in reportTiming. A load error becomes a
 * TimingBean carrying only the error code and the failing URL. Nothing is reported while the
 * listener is null.
 */
package tv.douyu.lib.ui.webview;

import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.evmeto.lib.webviewclient.BasicWebViewClient;

public class DYBaseWebViewClient extends BasicWebViewClient {

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Stays 0 unless the view is a ProgressWebView with both timestamps set; e.g. startTime
        // 1000 and loadUrlTime 1250 give 250 ms between construction and the first loadUrl.
        long prepareTime = 0;
        if (view instanceof ProgressWebView) {
            if (((ProgressWebView) view).loadUrlTime != 0 && ((ProgressWebView) view).startTime != 0) {
                prepareTime = ((ProgressWebView) view).loadUrlTime - ((ProgressWebView) view).startTime;
            }
        }
        final long finalRapareTime = prepareTime;
        String script = "javascript:JSON.stringify(performance.timing);";
        // The callback runs later, after this method returns, so the preparation time is captured
        // in an effectively final local first.
        view.evaluateJavascript(script, value -> {
            reportTiming(value, finalRapareTime, url);
        });
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Only this older overload reports below Android M, and only the request-based one reports
        // at M and above, so a given API level reports each error through one path.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            TimingBean timingBean = new TimingBean();
            timingBean.errorCode = errorCode;
            timingBean.url = failingUrl;
            if (ProgressWebView.analysisListener != null) {
                ProgressWebView.analysisListener.onTimingCollected(timingBean);
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TimingBean timingBean = new TimingBean();
            timingBean.errorCode = error.getErrorCode();
            timingBean.url = request.getUrl().toString();
            if (ProgressWebView.analysisListener != null) {
                ProgressWebView.analysisListener.onTimingCollected(timingBean);
            }
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
    }

    private void reportTiming(String timing, long prepareTime, String url) {
        // evaluateJavascript yields its result as a JSON value, so a string arrives wrapped in
        // quotes with inner quotes and backslashes escaped, and a missing result arrives as the
        // text null.
        if (timing != null && !timing.equals("null")) {
            try {
                if (ProgressWebView.analysisListener != null) {
                    // Strips the outer quotes and undoes the escaping, e.g. the quoted string
                    // "{\"a\":1}" becomes {"a":1}; doubled backslashes are restored before escaped
                    // quotes.
                    String ret = timing.substring(1, timing.length() - 1);
                    ret = ret.replace("\\\\", "\\").replace("\\\"", "\"");
                    TimingBean timingBean = JSON.parseObject(ret, TimingBean.class);
                    timingBean.prepareTime = prepareTime;
                    timingBean.errorCode = 0;
                    timingBean.url = url;
                    // A result whose navigationStart parsed as 0 or was absent is not reported.
                    if (timingBean.navigationStart != 0) {
                        ProgressWebView.analysisListener.onTimingCollected(timingBean);
                    }
                }
            } catch (Exception e) {
                // Parse failures are only logged, so a malformed timing string reports nothing.
                e.printStackTrace();
            }
        }
    }

}
