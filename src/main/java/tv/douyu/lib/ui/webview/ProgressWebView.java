/*
 * A WebView that shows a thin horizontal progress bar, applies a fixed set of WebSettings, and
 * records the construction time and first loadUrl time that DYBaseWebViewClient turns into a
 * preparation time. Native code sends data to page scripts by building javascript: URLs, with
 * every string argument passed through escapeJsString. Long payloads are cut into CHUNK-character
 * segments that share one timestamp and flag the last segment as finished. callNativeJS and
 * callNativeJSWithError instead serialize a bean to JSON and pass it to a page function named
 * nativeCallJS behind an if guard.
 */
package tv.douyu.lib.ui.webview;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.evmeto.lib.webview.R;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public class ProgressWebView extends WebView {
    private static final String TAG = "WebView";
    private static final String jsPrefix = "javascript:";
    /**
     * Shared by every instance and read by DYBaseWebViewClient; while it is null, timing and error
     * reports are discarded.
     */
    public static H5AnalysisListener analysisListener;
    //分段发送给h5时每段的长度
    public static final int CHUNK = 800;
    private ProgressBar progressBar;
    /**
     * Set once in the constructor; with loadUrlTime it yields the preparation time.
     */
    public long startTime;
    /**
     * Set by the first loadUrl call only; it stays 0 until then, which keeps the preparation time
     * at 0.
     */
    public long loadUrlTime;


    public ProgressWebView(Context context) {
        this(context, null);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        startTime = System.currentTimeMillis();
        // 新建一个可以添加属性的　ProgressBar 对象
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // 设置进度条高度
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(context, 2)));
        // 设置进度条颜色样式
        progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.web_progress_bar));
        // The bar is added as a child of the WebView itself rather than of a surrounding layout.
        addView(progressBar);


        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is filled and then hidden after 500 ms; any lower value makes it
                // visible again, so a new load shows a bar that the previous load hid.
                if (newProgress == 100) {
                    progressBar.setProgress(newProgress);//设置到最大值
                    // 再0.5秒后隐藏进度条
                    progressBar.postDelayed(new Runnable() {
                        public void run() {
                            progressBar.setVisibility(GONE);
                        }
                    }, 500);
                } else {
                    if (progressBar.getVisibility() == GONE) {
                        progressBar.setVisibility(VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

        });

        initSettings();
    }

    /**
     * dp转PX
     */
    public static int dpToPx(Context context, float dp) {
        // Adds 0.5 before truncating to round to the nearest pixel, e.g. 2 dp at density 1.5 is
        // 3.0 + 0.5 = 3.5, giving 3 px, while 1 dp at density 1.5 is 1.5 + 0.5 = 2.0, giving 2 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }


    private void initSettings() {
        configWebSettings(this);
    }

    private void configWebSettings(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Appends a marker to the default user agent rather than replacing it, so pages still see
        // the stock agent text.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + ", Douyu_Android");
        webSettings.setSupportZoom(true); // support zoom
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true); // auto fit the screen
        webSettings.setDomStorageEnabled(true); // open dom storage function
        // Pages are loaded from the network rather than from the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        // Fixes text zoom at 100 percent so the system font size setting does not rescale page
        // text.
        webSettings.setTextZoom(100);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // Mixed-content mode exists only from Lollipop and the autoplay setting only from Jelly
        // Bean MR1, hence the version checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
    }

    public ProgressBar getProgressbar() {
        return progressBar;
    }

    @Override
    public void setOverScrollMode(int mode) {
        // Any Throwable from the superclass is printed and swallowed, so the call never fails and
        // the mode may simply stay unchanged.
        try {
            super.setOverScrollMode(mode);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    //发给h5的消息
    public static class H5MsgEvent {
        /**
         * Text sent to the page by sendH5MsgEvent; a null or empty value sends nothing.
         */
        public final String msg;

        /**
         * Stored exactly as passed in; sendH5MsgEvent does not read it.
         */
        public final Set<Integer> webViewHashes;

        public H5MsgEvent(Set<Integer> webViewHashes, String msg) {
            this.webViewHashes = webViewHashes;
            this.msg = msg;
        }
    }


    /**
     * Describes one native-to-page function callback: tag and name identify the call, funcParam is
     * the payload that sendFuncMsgEvent splits into chunks, and callJsPrefix selects the page
     * function that receives it.
     */
    public static class H5FuncMsgEvent {
        public final String funcName;

        public final String funcTag;

        private String funcParam;

        /**
         * Defaults to DEFAULT_WEB_VIEW_HASHES, one mutable static set shared by every event that
         * has no set of its own.
         */
        private Set<Integer> webViewHashes = DEFAULT_WEB_VIEW_HASHES;

        private WeakReference<Activity> activityRef;

        public static final HashSet<Integer> DEFAULT_WEB_VIEW_HASHES = new HashSet<>();

        /**
         * Both prefixes end with an open parenthesis because sendFuncCallback appends the quoted
         * arguments directly after the prefix; a custom prefix must end the same way.
         */
        public static final String CLIENT_CALL_JS_PREFIX = "javascript:clientCallJs(";
        public static final String NATIVE_CALLBACK_PREFIX = "javascript:nativeCallBack(";
        public static final String KEY_FUNC_TAG = "functag";
        public static final String KEY_FUNC = "func";
        public static final String KEY_PARAM = "param";

        private String callJsPrefix = CLIENT_CALL_JS_PREFIX;

        public H5FuncMsgEvent(String funcTag, String funcName) {
            this.funcName = funcName;
            this.funcTag = funcTag;
        }

        public void setWebViewHashes(Set<Integer> hashes) {
            // A null set falls back to the shared default, so getWebViewHashes never returns null.
            this.webViewHashes = hashes == null ? DEFAULT_WEB_VIEW_HASHES : hashes;
        }

        public Set<Integer> getWebViewHashes() {
            return this.webViewHashes;
        }


        public String getFuncParam() {
            return this.funcParam;
        }

        /**
         * Returns this so the payload can be set in the same expression as construction.
         */
        public H5FuncMsgEvent setFuncParam(String str) {
            this.funcParam = str;
            return this;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("H5FuncMsgEvent{");
            sb.append("funcTag='").append(funcTag).append('\'');
            sb.append(", funcName='").append(funcName).append('\'');
            sb.append(", funcParam='").append(funcParam).append('\'');
            sb.append(", webViewHash=").append(webViewHashes);
            sb.append('}');
            return sb.toString();
        }

        public String getCallJsPrefix() {
            return callJsPrefix;
        }

        public void setCallJsPrefix(String prefix) {
            this.callJsPrefix = prefix;
        }

        public void setActivity(Activity activity) {
            // Held weakly so a stored event does not keep the activity alive; getActivity returns
            // null if it was never set or has been collected.
            this.activityRef = new WeakReference<>(activity);
        }

        public Activity getActivity() {
            return this.activityRef == null ? null : this.activityRef.get();
        }
    }

    @Override
    public void loadUrl(String url) {
        // Only the first call is timed; later calls, including the javascript: URLs the send
        // helpers issue on this view, leave the value unchanged.
        if (loadUrlTime == 0) {
            loadUrlTime = System.currentTimeMillis();
        }
        super.loadUrl(url);
    }


    public static void sendSttcodeTransfer(WebView webView, String hexString, String timestamp, boolean finish) {
        // An empty segment or timestamp sends nothing.
        if (TextUtils.isEmpty(hexString) || TextUtils.isEmpty(timestamp)) {
            return;
        }
        StringBuffer stringBuffer = new StringBuffer();
        // Produces javascript:DYJSBridge.sttcodeTransfer('segment',timestamp,1 or 0); only the
        // segment is escaped, so timestamp must already be valid script text such as a millisecond
        // count.
        stringBuffer.append("javascript:DYJSBridge.sttcodeTransfer('")
                .append(escapeJsString(hexString))
                .append("',")
                .append(timestamp)
                .append(",")
                .append(finish ? "1" : "0")
                .append(")");
        try {
            webView.loadUrl(stringBuffer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendFuncCallback(WebView webView, String funcTag, String funcName, String hexString, String timestamp, boolean finish, String jsPrefix) {
        if (TextUtils.isEmpty(hexString) || TextUtils.isEmpty(timestamp)) {
            return;
        }
        StringBuffer stringBuffer = new StringBuffer();
        // Produces the prefix followed by 'tag','name','segment',timestamp,flag), e.g.
        // javascript:clientCallJs('t','f','abc',123,1); a null tag or name arrives as the quoted
        // text null.
        stringBuffer.append(jsPrefix)
                .append("'")
                .append(escapeJsString(funcTag))
                .append("'")
                .append(",")
                .append("'")
                .append(escapeJsString(funcName))
                .append("'")
                .append(",")
                .append("'")
                .append(escapeJsString(hexString))
                .append("'")
                .append(",")
                .append(timestamp)
                .append(",")
                .append(finish ? "1" : "0")
                .append(")");
        try {
            webView.loadUrl(stringBuffer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void sendFuncMsgEvent(H5FuncMsgEvent event) {
        if (event == null)
            return;
        // A null payload is treated as empty, and an empty payload makes the loop below run zero
        // times, so nothing is sent.
        String currentParam = event.getFuncParam() == null ? "" : event.getFuncParam();
        int length = currentParam.length();
        String currentTimeStamp = String.valueOf(System.currentTimeMillis());
        try {
            // Cuts the payload into CHUNK-character pieces: 1700 characters go out as [0,800),
            // [800,1600) and [1600,1700), all with the same timestamp and only the last with
            // finish set, so the page can join them in order. Lengths are counted before escaping,
            // so a sent piece can be longer than CHUNK.
            for (int startPos = 0; startPos * CHUNK < length; startPos++) {
                int endPos = (startPos + 1) * CHUNK;
                if (endPos > length) {
                    endPos = length;
                }
                String segment = currentParam.substring(startPos * CHUNK, endPos);
                boolean finish = endPos == length;
                sendFuncCallback(this, event.funcTag, event.funcName, segment, currentTimeStamp, finish, event.getCallJsPrefix());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendH5MsgEvent(H5MsgEvent h5MsgEvent) {
        if (h5MsgEvent != null) {
            if (TextUtils.isEmpty(h5MsgEvent.msg)) {
                return;
            }
            // Same chunking as sendFuncMsgEvent, but each piece goes to sendSttcodeTransfer.
            int length = h5MsgEvent.msg.length();//总的长度
            String timestamp = String.valueOf(System.currentTimeMillis());
            try {
                for (int startI = 0; startI * CHUNK < length; startI++) {
                    int endIndex = (startI + 1) * CHUNK;
                    if (endIndex > length) {
                        endIndex = length;
                    }
                    String substring = h5MsgEvent.msg.substring(startI * CHUNK, endIndex);
                    boolean finish = endIndex == length;
                    sendSttcodeTransfer(this, substring, timestamp, finish);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    public interface IjsHandler {
        void handleFuncMsg(H5FuncMsgEvent event);

        /**
         * 此方法被废弃，请使用 handleFuncMsg 代替
         */
        @Deprecated
        void handleFuncMsgWithActivity(Activity activity, ProgressWebView.H5FuncMsgEvent h5FuncMsgEvent);
    }


    /**
     * Native 调用 H5 函数
     *
     * @param methodName H5 方法名
     * @param data       参数
     */
    public void callNativeJS(String methodName, Object data) {
        // An error of 0 marks a normal call; dispatchNativeCall serializes the whole bean to JSON.
        NativeCallJSBean bean = new NativeCallJSBean();
        bean.methodName = methodName;
        NativeCallJSArgsBean args = new NativeCallJSArgsBean();
        args.error = 0;
        args.dada = data;
        bean.arguments = args;
        dispatchNativeCall(this, bean);
    }

    /**
     * Native 调用 H5 函数
     *
     * @param methodName H5 方法名
     * @param data       参数
     * @param error      错误代码
     * @param message    错误信息
     */
    public void callNativeJSWithError(String methodName, Object data, int error, String message) {
        // Same as callNativeJS, but the caller's error code and message travel to the page with
        // the data.
        NativeCallJSBean bean = new NativeCallJSBean();
        bean.methodName = methodName;
        NativeCallJSArgsBean args = new NativeCallJSArgsBean();
        args.error = error;
        args.dada = data;
        args.message = message;
        bean.arguments = args;
        dispatchNativeCall(this, bean);
    }

    private static String escapeJsString(String value) {
        if (value == null) {
            // A null value returns the four letters null, which callers then wrap in quotes, so
            // the page receives the string 'null'.
            return "null";
        }
        StringBuilder out = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\':
                    out.append("\\\\");
                    break;
                case '\'':
                    out.append("\\'");
                    break;
                case '"':
                    out.append("\\\"");
                    break;
                case '\n':
                    out.append("\\n");
                    break;
                case '\r':
                    out.append("\\r");
                    break;
                case '%':
                    // A percent sign is written as the hex escape \x25, which the script still
                    // reads as %, so no literal % appears in the javascript: URL.
                    out.append("\\x25");
                    break;
                case '\u2028':
                    out.append("\\u2028");
                    break;
                case '\u2029':
                    out.append("\\u2029");
                    break;
                default:
                    if (c < 0x20) {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
                    break;
            }
        }
        return out.toString();
    }

    private static void dispatchNativeCall(WebView webView, NativeCallJSBean bean) {
        // The whole bean becomes one string argument, escaped and single-quoted by
        // evaluateJsFunction, so the page function receives JSON text rather than a parsed object.
        String arg = JSON.toJSONString(bean);
        evaluateJsFunction(webView, "nativeCallJS", arg);
    }

    private static void evaluateJsFunction(WebView webView, String functionName,
                                           Object... args) {
        // A null view is only logged and no script runs.
        if (webView == null) {
            Log.e(TAG, "webView is null...");
        } else {
            StringBuilder sb = new StringBuilder(jsPrefix);
            // The call is wrapped in an if on the function name with a console message in the else
            // branch; e.g. name f with args "a" and 2 yields
            // javascript:if(f){f('a',2);}else{console.log('function f not found.')}.
            sb.append("if(").append(functionName).append("){")
                    .append(functionName).append("(");


            if (args != null) {
                boolean firstparam = true;
                for (Object arg : args) {
                    if (!firstparam) {
                        sb.append(",");
                    }
                    boolean isString = false;
                    // Strings are escaped and single-quoted; other values, including null, are
                    // appended through String.valueOf.
                    if (arg instanceof String) {
                        isString = true;
                        sb.append("'");
                        sb.append(escapeJsString((String) arg));
                    } else {
                        sb.append(String.valueOf(arg));
                    }

                    if (isString) {
                        sb.append("'");
                    }
                    firstparam = false;
                }
            }

            sb.append(");}else{console.log('function ").append(functionName)
                    .append(" not found.')}");

            sb.toString();
            // evaluateJavascript exists only from KitKat; older versions run the same script
            // through loadUrl. The result handed to the callback is ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(sb.toString(), new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        onJsResult(value);
                    }

                    public void onJsResult(String jsonValue) {

                    }
                });
            } else {
                webView.loadUrl(sb.toString());
            }
        }
    }


}
