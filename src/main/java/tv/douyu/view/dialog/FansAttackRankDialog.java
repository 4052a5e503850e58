/*
 * Shows a ProgressWebView in a dialog anchored at the bottom or at the top right. Window size is
 * computed from screen width, screen height and status bar height. Each show rebuilds the content,
 * loads url and registers the dialog on EventBus. Dismiss unregisters it, posts a WebClosedEvent
 * and destroys the web view. When the context is an Activity, a JavaScript bridge named "Command"
 * exposes timestamps to the page. Bus events reach the page only when they list this web view's
 * hashCode, except BizcomactEvent, which is always forwarded. Setters and transparentBackground
 * must be set before show, because setupView reads them then.
 */
package tv.douyu.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.http.SslError;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evmeto.api.h5.event.BizcomactEvent;
import com.evmeto.api.h5.event.WebLoadFinishedEvent;
import com.evmeto.api.h5.util.SslErrorDialogHelper;
import com.evmeto.lib.utils.DYDensityUtils;
import com.evmeto.lib.utils.DYWindowUtils;
import com.evmeto.module.h5.R;
import com.evmeto.sdk.net.DYNetTime;
import com.orhanobut.logger.MasterLog;

import de.greenrobot.event.EventBus;

import tv.douyu.base.DYJavaScriptInterface;
import tv.douyu.lib.ui.webview.DYBaseWebViewClient;
import tv.douyu.lib.ui.webview.ProgressWebView;
import tv.douyu.misc.helper.SpHelper;
import tv.douyu.utils.WebviewOverrideUrlUtil;
import tv.douyu.view.eventbus.WebClosedEvent;

public class FansAttackRankDialog extends Dialog {
    /**
     * Bottom style fills the screen width under a 16:9 area; right style is anchored top-right and
     * sized from screen height.
     */
    public static final int STYLE_BOTTOM = 1;
    public static final int STYLE_RIGHT = 2;
    private ProgressWebView webView;
    /**
     * Copied into the bridge when createJsInterface runs, so it must be set before show.
     */
    private ProgressWebView.IjsHandler jsHandler;
    private Context context;
    private String url;
    private int displayStyle = STYLE_BOTTOM;
    private boolean fullHeight = false;
    private View errorLayout;
    /**
     * Kept so onPageStarted can push each navigated URL to the bridge.
     */
    private DYJavaScriptInterface commandJsi;
    private SslErrorDialogHelper sslErrorHelper;
    /**
     * 0 means unset; a positive value replaces the computed height, and only in bottom style.
     */
    private double aspectRatio = 0;

    /**
     * Read in setupView: when true, the white rounded background is skipped and the window decor
     * background is cleared.
     */
    public boolean transparentBackground = false;

    /**
     * 为 false 时将 WebView 的图层类型设为 NONE
     */
    private boolean softwareLayer;

    /**
     * Delegates to the themed constructor, which leaves softwareLayer false, so setupView sets
     * LAYER_TYPE_NONE on the web view.
     */
    public FansAttackRankDialog(Context context, String url, int displayStyle, boolean fullHeight) {
        this(context, R.style.MyRankViewStyle, url, displayStyle, fullHeight);
    }

    /**
     * The only constructor that sets softwareLayer; passing true keeps the web view's layer type
     * from the layout.
     */
    public FansAttackRankDialog(Context context, String url, int displayStyle, boolean fullHeight, boolean softwareLayer) {
        super(context, R.style.MyRankViewStyle);
        this.context = context;
        this.url = url;
        this.displayStyle = displayStyle;
        this.fullHeight = fullHeight;
        this.softwareLayer = softwareLayer;
    }

    /**
     * Like the first constructor, it leaves softwareLayer false.
     */
    public FansAttackRankDialog(Context context, int themeResId, String url, int displayStyle, boolean fullHeight) {
        super(context, themeResId);
        this.context = context;
        this.url = url;
        this.displayStyle = displayStyle;
        this.fullHeight = fullHeight;
    }

    @Override
    public void show() {
        // setupView runs before super.show so content and window attributes are in place when the
        // window is added; every show inflates a new layout and web view.
        setupView();
        super.show();
    }

    private void setupView() {
        sslErrorHelper = new SslErrorDialogHelper();
        View layout = LayoutInflater.from(this.context).inflate(R.layout.dialog_fans_attack_rank, null);
        webView = (ProgressWebView) layout.findViewById(R.id.rank_web_view);
        if (!softwareLayer) {
            webView.setLayerType(View.LAYER_TYPE_NONE, null);
        }
        setContentView(layout);
        if (!transparentBackground) {
            webView.setBackgroundResource(R.drawable.bg_white_top_6);
        }
        webView.setBackgroundColor(0x00000000);
        // The bridge is null when the context is not an Activity; setCurrentUrl seeds the starting
        // URL, and onPageStarted updates it later.
        DYJavaScriptInterface jsi = commandJsi = createJsInterface();
        if (jsi != null) {
            jsi.setCurrentUrl(url);
        }
        // Page scripts reach the bridge as window.Command.
        webView.addJavascriptInterface(jsi, "Command");
        webView.setWebViewClient(createWebViewClient());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookies are off by default from Lollipop, so they are enabled for this
            // web view.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        // Loading starts before errorLayout is looked up; WebViewClient callbacks arrive later on
        // the main thread, by which time the field is set and hidden.
        webView.loadUrl(url);
        errorLayout = layout.findViewById(R.id.error_layout);
        if (errorLayout != null) {
            errorLayout.setVisibility(View.GONE);
        }
        Window window = this.getWindow();
        window.setGravity(STYLE_RIGHT == displayStyle ? Gravity.TOP | Gravity.RIGHT : Gravity.BOTTOM);
        window.setWindowAnimations(STYLE_RIGHT == displayStyle ? R.style.fans_attack_rank_dlg_anim : R.style.setting_birthday_dialog_anim);

        Rect r = new Rect();
        View decorView = window.getDecorView();
        decorView.getWindowVisibleDisplayFrame(r);
        if (transparentBackground) {
            // 移除默认背景
            decorView.setBackgroundColor(0);
        }
        // These attributes are changed in place before super.show adds the window, so they take
        // effect without setAttributes.
        WindowManager.LayoutParams wl = window.getAttributes();
        float floatWidth = DYWindowUtils.getScreenWidth();
        int screenHeight = DYWindowUtils.getScreenHeight();
        // Bottom height is the screen minus a 16:9 area at full width and the status bar, plus
        // 100dp; for example, 1080x1920 with a 60px status bar and density 3 gives 1920 - 607.5 -
        // 60 + 300 = 1552.5, cast to 1552.
        float defaultHeight = DYWindowUtils.getScreenHeight() - floatWidth * 9f / 16f - DYWindowUtils.getStatusBarHeight();
        float defaultHeight2 = defaultHeight + DYDensityUtils.dip2px(100.0F);

        wl.width = STYLE_RIGHT == displayStyle ? screenHeight : (int) floatWidth;
        wl.height = STYLE_RIGHT == displayStyle ? screenHeight : (int) defaultHeight2;
        // Right style uses screenHeight for width and height; unless fullHeight, the status bar
        // height is subtracted from the height.
        if (STYLE_RIGHT == displayStyle && !fullHeight) {
            wl.height = screenHeight - DYWindowUtils.getStatusBarHeight();
        }

        // For example, width 1080 with ratio 1.5 gives height 720, replacing the computed bottom
        // height.
        if (aspectRatio > 0 && STYLE_BOTTOM == displayStyle) {//设定了宽高比且在底部显示
            wl.height = (int) (floatWidth / aspectRatio);
        }

        setCanceledOnTouchOutside(true);// 外部点击取消
        setCancelable(true);

        // Paired with unregister in dismiss; the onEventMainThread methods below receive events
        // only while registered.
        EventBus.getDefault().register(this);
    }

    /**
     * Anonymous subclass adds page-callable methods; without an Activity context no bridge is
     * built.
     */
    private DYJavaScriptInterface createJsInterface() {
        DYJavaScriptInterface fansAttackJsInterfaceNew = null;
        if (this.context instanceof Activity) {
            fansAttackJsInterfaceNew = new DYJavaScriptInterface((Activity) this.context, webView, webView.hashCode(), url) {
                @Override
                public String getCurrentUrl() {
                    // Returns the dialog's url field, which setupView and onPageStarted never
                    // change.
                    return FansAttackRankDialog.this.url;
                }

                // Only methods marked with this annotation are callable from page scripts on API
                // 17 and later.
                @JavascriptInterface
                public long getUserEnterRoomTimestamp() {
                    // Returns 0 when no room-entry time has been stored.
                    long timestamp = new SpHelper().getLong("UserEnterRoomTimestamp", 0l);
                    MasterLog.g("--du--", "UserEnterRoomTimestamp:" + timestamp);
                    return timestamp;
                }

                @JavascriptInterface
                public long getCurrentServerTimestamp() {
                    long sec = DYNetTime.getServerTimeSeconds();
                    MasterLog.g("--du--", "CurrentServerTimestamp:" + sec);
                    return sec;
                }


            };
            // Takes jsHandler's value at this moment; a later setJsHandler call does not reach
            // this bridge.
            fansAttackJsInterfaceNew.setJsHandler(jsHandler);
        }
        return fansAttackJsInterfaceNew;
    }

    /**
     * Several web views share the bus, so an event is passed on only when its hash list contains
     * this view's hashCode.
     */
    public void onEventMainThread(ProgressWebView.H5MsgEvent event) {
        if (null != webView && event.webViewHashes.contains(webView.hashCode())) {
            webView.sendH5MsgEvent(event);
        }
    }

    public void onEventMainThread(ProgressWebView.H5FuncMsgEvent event) {
        if (null != webView && event.getWebViewHashes().contains(webView.hashCode())) {
            webView.sendFuncMsgEvent(event);
        }
    }

    /**
     * Sent to this dialog's page whenever a web view exists, with no hash check, as a call of
     * "Sttcoder"/"send" carrying event.content.
     */
    public void onEventMainThread(BizcomactEvent event) {
        if (null != webView) {
            ProgressWebView.H5FuncMsgEvent h5Event = new ProgressWebView.H5FuncMsgEvent("Sttcoder", "send").setFuncParam(event.content);
            webView.sendFuncMsgEvent(h5Event);
        }
    }

    @Override
    public void dismiss() {
        // Unregisters first so no bus event reaches the web view while it is being destroyed.
        EventBus.getDefault().unregister(this);
        if (webView != null) {
            // Announces the closing web view by hashCode and starting URL before destroy.
            EventBus.getDefault().post(new WebClosedEvent(webView.hashCode(), url));
            webView.removeAllViews();
            webView.destroy();
        }
        super.dismiss();
    }

    /**
     * 创建WebViewClient对象
     *
     * @return 实例对象
     */
    private WebViewClient createWebViewClient() {
        return new DYBaseWebViewClient() {

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError sslError) {
                // Delegates SSL errors to the helper created at the start of setupView.
                sslErrorHelper.onReceivedSslError(webView, handler, sslError);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // Reports the finished URL tagged with this dialog's web view hash.
                EventBus.getDefault().post(new WebLoadFinishedEvent(FansAttackRankDialog.this.webView.hashCode(), url));
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                String url = request.getUrl().toString();
                // The shared utility decides first; if it declines, the base client's String
                // overload decides. WebView calls this request overload only from API 24.
                boolean result = WebviewOverrideUrlUtil.shouldOverrideUrlLoading(webView.getContext(), webView, url);
                return result ? result : super.shouldOverrideUrlLoading(webView, url);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                // Below M only this overload reports errors, so it shows the error layout there.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    if (errorLayout != null) {
                        errorLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {

                super.onReceivedError(webView, request, error);
                // Only main-frame failures show the error layout; failed subresources such as
                // images leave the page visible.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (request.isForMainFrame()) {
                        if (errorLayout != null) {
                            errorLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                // Hiding the error layout at each page start clears a previous failure when a new
                // load or reload begins.
                super.onPageStarted(webView, url, favicon);
                if (commandJsi != null) {
                    commandJsi.setCurrentUrl(url);
                }
                if (errorLayout != null) {
                    errorLayout.setVisibility(View.GONE);
                }
            }

        };
    }

    /**
     * Must be called before show, because createJsInterface copies the handler during setupView.
     */
    public void setJsHandler(ProgressWebView.IjsHandler jsHandler) {
        this.jsHandler = jsHandler;
    }

    /**
     * Must be called before show; it takes effect only when positive and in bottom style.
     */
    public void setAspectRatio(double aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

}
