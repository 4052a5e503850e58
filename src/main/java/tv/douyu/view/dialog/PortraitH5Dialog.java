/*
 * Shows a ProgressWebView in a dialog with a title bar of back, refresh and close buttons,
 * anchored at the bottom or at the top right. Each show rebuilds the content, loads url, registers
 * on EventBus and applies fixedHeight to the inner layout. Back walks the web history and closes
 * the dialog on the first page. The close button appears only after a page finishes with history
 * behind it. Dismiss unregisters from EventBus, posts a WebClosedEvent and destroys the web view.
 * When the context is an Activity, a "Command" JavaScript bridge exposes timestamps; bus events
 * are forwarded like the other rank dialog's.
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmeto.api.h5.event.BizcomactEvent;
import com.evmeto.api.h5.event.WebLoadFinishedEvent;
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

public class PortraitH5Dialog extends Dialog {
    /**
     * Bottom style anchors at the bottom with screen width; right style anchors top-right with
     * width set to screenHeight.
     */
    public static final int STYLE_BOTTOM = 1;
    public static final int STYLE_RIGHT = 2;
    private ProgressWebView webView;
    /**
     * Copied into the bridge when createJsInterface runs, so set it before show.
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
    private double aspectRatio = 1;
    /**
     * Shown in the title bar at the end of setupView.
     */
    private String title = "";
    /**
     * Height in pixels for the inner dialog layout when positive; 0 keeps the layout's own height.
     */
    private int fixedHeight = 0;
    private TextView titleView;
    private ImageView backButton;
    private ImageView refreshButton;
    /**
     * Hidden at first; onPageFinished shows it only when the web view can go back.
     */
    private ImageView closeButton;
    private RelativeLayout dialogLayout;

    /**
     * The theme is fixed; title and fixedHeight are used only inside setupView.
     */
    public PortraitH5Dialog(Context context, String title, String url, int fixedHeight, int displayStyle, boolean fullHeight) {
        super(context, R.style.MyRankViewStyle);
        this.context = context;
        this.title = title;
        this.fixedHeight = fixedHeight;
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
        View layout = LayoutInflater.from(this.context).inflate(R.layout.dialog_fans_attack_rank_1, null);
        webView = (ProgressWebView) layout.findViewById(R.id.rank_web_view);
        backButton = (ImageView) layout.findViewById(R.id.back);
        refreshButton = (ImageView) layout.findViewById(R.id.refresh);
        closeButton = (ImageView) layout.findViewById(R.id.close);
        // The first page has no history, so only back, which then dismisses, is offered.
        closeButton.setVisibility(View.GONE);

        titleView = (TextView) layout.findViewById(R.id.title);
        setContentView(layout);

        webView.setBackgroundResource(R.drawable.bg_white_top_6);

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
        // Loading starts before errorLayout is assigned; error callbacks arrive later on the main
        // thread, when the field is already set.
        webView.loadUrl(url);
        errorLayout = layout.findViewById(R.id.error_layout);
        if (errorLayout != null) {
            errorLayout.setVisibility(View.GONE);
        }

        // Must be looked up before applyFixedHeight, which reads it.
        dialogLayout = (RelativeLayout) layout.findViewById(R.id.dialog_layout);

        Window window = this.getWindow();
        window.setGravity(STYLE_RIGHT == displayStyle ? Gravity.TOP | Gravity.RIGHT : Gravity.BOTTOM);
        window.setWindowAnimations(STYLE_RIGHT == displayStyle ? R.style.fans_attack_rank_dlg_anim : R.style.setting_birthday_dialog_anim);

        Rect r = new Rect();
        View decorView = window.getDecorView();
        decorView.getWindowVisibleDisplayFrame(r);
        // Attributes are changed in place before super.show adds the window; only the width is set
        // here.
        WindowManager.LayoutParams wl = window.getAttributes();
        float floatWidth = DYWindowUtils.getScreenWidth();
        int screenHeight = DYWindowUtils.getScreenHeight();
        wl.width = STYLE_RIGHT == displayStyle ? screenHeight : (int) floatWidth;

        setCanceledOnTouchOutside(true);// 外部点击取消
        setCancelable(true);

        // Paired with unregister in dismiss; the onEventMainThread methods receive events only
        // while registered.
        EventBus.getDefault().register(this);

        // Runs after setContentView and the dialogLayout lookup, so the layout exists and is
        // attached when its params are read.
        applyFixedHeight();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While history exists, back steps one page; on the first page it closes the
                // dialog.
                if(webView.canGoBack()) {
                    webView.goBack();
                } else{
                    PortraitH5Dialog.this.dismiss();
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PortraitH5Dialog.this.dismiss();
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads the current page; onPageStarted then hides any error layout.
                webView.reload();
            }
        });

        titleView.setText(title);
    }

    /**
     * Changes the height on the existing params and sets them back so the layout is redone; for
     * example, 800 makes the inner layout 800px tall, and 0 or less leaves the layout's own
     * height.
     */
    private void applyFixedHeight(){
        if(fixedHeight > 0){
            final ViewGroup.LayoutParams params = dialogLayout.getLayoutParams();
            params.height = fixedHeight;
            dialogLayout.setLayoutParams(params);
        }
    }

    /**
     * Anonymous subclass adds page-callable methods; without an Activity context no bridge is
     * built.
     */
    private DYJavaScriptInterface createJsInterface() {
        DYJavaScriptInterface fansAttackJsInterfaceNew = null;
        if (this.context instanceof Activity) {
            fansAttackJsInterfaceNew = new DYJavaScriptInterface((Activity) this.context, webView, webView.hashCode(), url) {

                // Only methods marked with this annotation are callable from page scripts on API
                // 17 and later; this one returns 0 when no room-entry time has been stored.
                @JavascriptInterface
                public long getUserEnterRoomTimestamp() {
                    long timestamp = new SpHelper().getLong("UserEnterRoomTimestamp", 0l);
                    MasterLog.g("--du--", "UserEnterRoomTimestamp:" + timestamp);
                    return timestamp;
                }

                @JavascriptInterface
                public long getCurrentServerTimestamp() {
                    // Server clock in seconds from the network time utility, logged before it is
                    // returned.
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
                // 证书错误时停止加载
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // After the first link is followed and loaded, canGoBack is true and close
                // appears, so the user can leave at once instead of pressing back through each
                // page.
                if(PortraitH5Dialog.this.webView.canGoBack()){
                    closeButton.setVisibility(View.VISIBLE);
                } else{
                    closeButton.setVisibility(View.GONE);
                }
                // Reports the finished URL tagged with this dialog's web view hash.
                EventBus.getDefault().post(new WebLoadFinishedEvent(PortraitH5Dialog.this.webView.hashCode(), url));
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
                // Only main-frame failures show the error layout; failed subresources leave the
                // page visible.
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
                super.onPageStarted(webView, url, favicon);
                if (commandJsi != null) {
                    commandJsi.setCurrentUrl(url);
                }
                // Hiding the error layout at each page start clears a previous failure when a new
                // load or reload begins.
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

    public void setAspectRatio(double aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

}
