/*
 * Hosts one ProgressWebView page inside an activity and connects the page to native features: a
 * JavaScript object named Command, an optional reflected bridge, file choosing, camera or picked
 * images returned as Base64, title-bar buttons, error views and fullscreen video. onCreate first
 * decides the fullscreen flag, then inflates the layout. After that, initComponents registers with
 * EventBus, reads the intent extras, binds views, and configures and loads the WebView, in that
 * order. The inner WebViewClient and WebChromeClient classes write page state back into shared
 * fields such as currentUrl, loadError and pageLoaded. JavaScript callbacks switch to the UI
 * thread before touching views, and subclasses supply the URL through getLoadUrl and steer the
 * toolbar through the boolean hooks.
 */
package tv.douyu.view.activity.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evmeto.api.h5.event.BizcomactEvent;
import com.evmeto.api.h5.event.WebLoadFinishedEvent;
import com.evmeto.api.h5.util.SslErrorDialogHelper;
import com.evmeto.api.h5.util.WebUtils;
import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.utils.DYBitmapUtils;
import com.evmeto.lib.utils.DYDensityUtils;
import com.evmeto.lib.utils.DYNetUtils;
import com.evmeto.lib.utils.ToastUtils;
import com.evmeto.lib.utils.handler.DYIMagicHandler;
import com.evmeto.lib.utils.handler.DYMagicHandler;
import com.evmeto.lib.utils.handler.DYMagicHandlerFactory;
import com.evmeto.lib.webviewclient.BasicWebViewClient;
import com.evmeto.module.base.SoraActivity;
import com.evmeto.module.base.manager.DYActivityManager;
import com.evmeto.module.h5.R;
import com.evmeto.module.h5.utils.H5Utils;
import com.orhanobut.logger.MasterLog;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Constructor;

import tv.douyu.base.DYJavaScriptInterface;
import tv.douyu.business.businessframework.h5jumper.H5JumperManager;
import tv.douyu.lib.ui.webview.DYBaseWebViewClient;
import tv.douyu.lib.ui.webview.ProgressWebView;
import tv.douyu.misc.helper.SpHelper;
import tv.douyu.model.bean.SetRightItemBean;
import tv.douyu.utils.WebviewOverrideUrlUtil;
import tv.douyu.view.dialog.AvatarWindow;
import tv.douyu.view.eventbus.WebClosedEvent;

/**
 * webViewActivity基类
 */

public abstract class AbstractDYWebActivity extends SoraActivity implements View.OnClickListener, DYIMagicHandler {


    /**
     * Tag used by executeJs when it is given a null WebView.
     */
    private static final String LOG_TAG = "AbstractWebActivity";
    /**
     * Prefix that makes WebView.loadUrl run the rest of the string as script instead of navigating
     * to it.
     */
    private static final String JS_PREFIX = "javascript:";

    /**
     * True once the page has set non-empty right-button text. onClick then forwards taps to the
     * page's appRightButtonClick function instead of calling onRightButtonClick.
     */
    private boolean hasRightButtonText;
    /**
     * Dimming overlay shown while the more-menu popup is open; the popup's dismiss listener hides
     * it again.
     */
    private View grayLayout;

    private TextView errorTipView;
    private TextView errorMoreView;
    private View backButton3;
    private Button reloadButton;


    /**
     * Title taken from the intent; when it is empty, bindViews falls back to the app label.
     */
    private String title;

    public static final int REQUEST_CAMERA = 1;
    public static final int REQUEST_CROP = 2;
    public static final int REQUEST_SCAN = 3;
    public static final int REQUEST_PICK = 4;
    //用于处理上传图片
    public ValueCallback<Uri> filePathCallback;
    /**
     * Pending callbacks from the WebView's file chooser. onActivityResult answers each one once
     * and then sets it to null, so a later result cannot reach a stale callback.
     */
    public ValueCallback<Uri[]> filePathsCallback;
    /**
     * Request codes that let onActivityResult tell the single-URI chooser result from the
     * URI-array one.
     */
    private static final int FILE_CHOOSER_REQUEST_CODE = 1001;
    private static final int FILE_CHOOSER_LOLLIPOP_REQUEST_CODE = 1002;
    /**
     * Created lazily by showAvatarWindow; onActivityResult needs it to turn a camera or picked
     * image into a Bitmap.
     */
    public AvatarWindow avatarWindow;
    /**
     * Set by the WebViewClient error callbacks and cleared again at the start of each page load.
     */
    protected boolean loadError;
    /**
     * Last URL passed to onPageStarted, returned to the page through
     * JavaScriptInterface.getCurrentUrl. It differs from url, which holds the intent extra.
     */
    private String currentUrl = "";
    private DYBaseWebViewClient webViewClient;
    /**
     * Set to true by onPageFinished and never reset here, so it only records that at least one
     * page has finished.
     */
    protected boolean pageLoaded = false;
    /**
     * Decided in startTrace before the layout is inflated; when true, the toolbar views are not
     * bound and stay null.
     */
    protected boolean fullscreen = false;
    private boolean networkAvailable = true;
    /**
     * View the page asked to show fullscreen, together with its holder and callback; these are
     * non-null only between showCustomView and hideCustomView.
     */
    private View customView;
    private FrameLayout fullscreenHolder;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private boolean jumpActivity = true;
    private int spareState;

    protected DYJavaScriptInterface jsInterface;
    /**
     * The page host. Its hashCode identifies this page in EventBus events and in the JavaScript
     * interface.
     */
    protected ProgressWebView webView;
    protected TextView rightTextView2;
    protected View moreButton2;
    @Nullable
    protected View refreshButton;
    protected RelativeLayout mainLayout;
    private SslErrorDialogHelper sslErrorHelper;

    private View errorLayout;
    private final String shareSuccessFunction = "setShareSuccess";

    /**
     * The url intent extra read in handleHuaweiOom. It keys the JavaScript handler lookup and
     * removal in H5JumperManager and is sent with the closed and load-finished events.
     */
    private String url = "";
    /**
     * Options parsed from the page's setRightItems JSON or set by applyRightItemsMode;
     * showMoreMenu reads hideShare and hideRefresh from it.
     */
    private SetRightItemBean rightItems;
    private boolean swipeEnabled2 = false;
    private boolean titleVisible = true;
    /**
     * 是否使用了无缓存模式
     */
    private boolean noCacheMode = false;

    /**
     * Receives Base64 image strings from the worker thread in sendBitmapAsBase64;
     * setupImageResultHandler attaches its listener during onCreate.
     */
    protected DYMagicHandler magicHandler;

    public AbstractDYWebActivity() {
        // Created in the constructor, so the handler already exists when onCreate attaches its
        // listener.
        magicHandler = DYMagicHandlerFactory.create(this, this);
    }

    /**
     * Set by the page through setRouteStart. When true, back and refresh are handed to page
     * functions instead of WebView history and reload.
     */
    protected boolean routeStart;

    /**
     * Shared fill-parent params used to add the fullscreen holder and its child view to the decor
     * view.
     */
    protected static final FrameLayout.LayoutParams MATCH_PARENT_PARAMS =
            new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * Boolean intent extra that requests the fullscreen layout without a toolbar.
     */
    protected static String FULLSCREEN_EXTRA = "fullscreen";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView and initComponents, so that bindViews and the toolbar
        // setup see the final fullscreen value.
        startTrace();

        // If inflating the layout throws, a message is shown when the exception text mentions
        // webview. The activity then finishes without initializing anything else.
        try {
            setContentView(R.layout.activity_web);
        } catch (Exception e) {
            WebLog.debug( e.getMessage() );
            if (e.getMessage() != null && e.getMessage().contains("webview")) {
                ToastUtils.show( getString(R.string.h5_webview_missing) );
            }
            finish();
            return;
        }
        // initComponents starts the page load, and the image listener is attached only afterwards;
        // both need webView to be bound by then.
        initComponents();
        setupImageResultHandler();
    }

    /***
     * 判断是否有H5传递参数请求全屏
     */
    protected void startTrace() {
        // endTrace is an empty hook here. It is called first so a subclass can reset its own state
        // before fullscreen is recomputed.
        endTrace();
        fullscreen = getIntent().getBooleanExtra(FULLSCREEN_EXTRA,false);
        // The URL can force fullscreen even when the extra is false, but it can never turn
        // fullscreen off.
        if(isIflUrl(getLoadUrl())){
            fullscreen = true;
        }

    }

    protected void endTrace(){}

    /**
     * 是否全屏webview
     * @param url
     * @return
     */
    private boolean isIflUrl(String url){

        boolean ifl = false;
        try {

            // For example, a URL ending in ?ifl=1 gives true. ifl=0, a missing parameter, or any
            // exception (such as from a non-hierarchical URI) leaves false.
            ifl = "1".equals(Uri.parse(url).getQueryParameter("ifl"));
        } catch (Exception e) {
            return ifl;
        }

        return ifl;
    }

    /**
     * 画面销毁需要处理webView的销毁
     */
    @Override
    protected void onDestroy() {
        try {
            // Wrapped in try so that a failure during teardown still lets super.onDestroy and the
            // EventBus unregistration run.
            H5JumperManager.removeJsHandler(url);
            if (mainLayout != null) {
                // The WebView is detached from the layout before destroy is called on it.
                mainLayout.removeAllViews();
            }
            if (webView != null) {
                // Listeners learn which WebView closed from its hashCode, the same value used to
                // address H5 events to it.
                EventBus.getDefault().post(new WebClosedEvent(webView.hashCode(), url));
                webView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
        // Matches the register call in initComponents.
        unregisterEventBus();
    }

    @Override
    protected void initViews() {
        // In fullscreen mode neither the base views nor the toolbar buttons are bound, so the
        // button fields stay null. This is why most later code checks them for null.
        if(!fullscreen) {
            super.initViews();

            rightTextView2 = (TextView) findViewById(R.id.btn_right);
            refreshButton = findViewById(R.id.image_refresh);
            backButton3 =   findViewById(R.id.btn_close);
            moreButton2 = findViewById(R.id.image_more);
            this.grayLayout = findViewById(R.id.gray_layout);

            rightTextView2.setOnClickListener( this );
            refreshButton.setOnClickListener( this );
            backButton3.setOnClickListener( this );
            moreButton2.setOnClickListener( this );
        }

    }

    @Override
    public void initToolBar(int toolBarMode) {
        // Fullscreen pages get no toolbar at all.
        if(!fullscreen) {
            super.initToolBar(toolBarMode);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both chooser branches answer the callback even when the user cancels: the single-URI
        // callback gets null and the array callback gets an empty array. The field is then
        // cleared.
        if(requestCode == FILE_CHOOSER_REQUEST_CODE) {
            if(filePathCallback != null) {
                // For example, a cancelled picker returns RESULT_CANCELED, so result is null. An
                // OK result passes data.getData(), which can itself be null.
                Uri result = (data == null || resultCode != Activity.RESULT_OK) ? null : data.getData();
                filePathCallback.onReceiveValue(result);
                filePathCallback = null;
            }
        }
        else if(requestCode == FILE_CHOOSER_LOLLIPOP_REQUEST_CODE) {
            if(filePathsCallback != null) {
                Uri result = (data == null || resultCode != Activity.RESULT_OK) ? null : data.getData();
                if(result != null) {
                    filePathsCallback.onReceiveValue(new Uri[]{result});
                }
                else {
                    filePathsCallback.onReceiveValue(new Uri[0]);
                }
                filePathsCallback = null;
            }

        } else if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            if (avatarWindow == null) {
                ToastUtils.show( "获取图片失败，请重试" );
            } else {
                File cameraFile = avatarWindow.getCaptureFile();
                Bitmap bitmap = avatarWindow.loadBitmap(Uri.fromFile(cameraFile));
                // Encoding happens off the UI thread; the result returns through magicHandler to
                // the page's getImageResult.
                sendBitmapAsBase64(bitmap);
            }
        } else if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            if (avatarWindow == null) {
                ToastUtils.show( "获取图片失败，请重试" );
            } else {
                Bitmap bitmap = avatarWindow.loadBitmap(data.getData());
                sendBitmapAsBase64(bitmap);
            }
        }
    }

    /******
     * 初始化组件
     */
    private void initComponents() {
        // Order matters here. Extras must be read before setupWebView, because the JavaScript
        // interface and handler lookup use url, and views must be bound before setupWebView uses
        // webView.
        sslErrorHelper = new SslErrorDialogHelper();
        // Subscribes the onEventMainThread methods below; onDestroy unregisters them.
        EventBus.getDefault().register(this);
        handleHuaweiOom();
        bindViews();
        setupWebView();

    }

    /**
     * Reads the jump_activity flag and the url extra that keys the JavaScript handler registry;
     * subclasses may override it to read more.
     */
    protected void handleHuaweiOom(){
        jumpActivity = getIntent().getBooleanExtra("jump_activity",true);
        url = getIntent().getStringExtra("url");
    }

    /******
     * 绑定组件
     */
    private void bindViews() {
        this.title = getIntentTitle();
        this.mainLayout = (RelativeLayout) findViewById( R.id.main_layout );
        this.webView = (ProgressWebView) findViewById(R.id.webView);
        this.errorLayout = findViewById( R.id.error_layout );

        if (this.reloadButton != null) {
            this.reloadButton.setOnClickListener( this );
        }

        if(toolbar!=null) {
            // Falls back to the app label when the intent gives no title.
            setToolbarTitle(TextUtils.isEmpty(title) ? getString(R.string.app_label) : title);
        }
        // Only one right-side control is shown. The text button wins if usesTextRightButton is
        // true; otherwise the more button if showsMoreButton is true; otherwise refresh, depending
        // on isRefreshShown.
        if(!fullscreen) {
            if (this.usesTextRightButton()) {
                rightTextView2.setVisibility(View.VISIBLE);
            } else if (this.showsMoreButton()) {
                moreButton2.setVisibility(View.VISIBLE);
            } else {
                if (moreButton2 != null)
                    moreButton2.setVisibility(View.GONE);
                if (refreshButton != null)
                    refreshButton.setVisibility(isRefreshShown() ? View.VISIBLE : View.GONE);
            }
        }

        // When the bar is disabled it is hidden here, and onProgressChanged then leaves it alone.
        if(!this.isProgressBarEnabled()) {
            this.webView.getProgressbar().setVisibility( View.GONE );
        }
    }



    /**
     * 配置WebView
     */
    @SuppressLint("JavascriptInterface")
    private void setupWebView() {
        // In debug builds, a DebugSp preference can force every load to bypass the WebView caches
        // and clear them.
        if (DYEnvConfig.DEBUG) {
            SpHelper spDebug = new SpHelper("DebugSp");
            this.noCacheMode = spDebug.getBoolean("webview_no_cache", false);
            if (noCacheMode) {
                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                webView.clearCache(true);

                BasicWebViewClient.clearWebCache( getApplicationContext() );
            }
        }
        // Downloads go to another app through DYWebViewDownLoadListener unless a subclass
        // overrides createDownloadListener.
        webView.setDownloadListener( this.createDownloadListener() );
        this.jsInterface = this.createJsInterface();
        // Pages call the annotated methods of jsInterface as Command.name(...).
        webView.addJavascriptInterface(this.jsInterface, "Command");

        // The bridge is optional. createBridge returns null when the class cannot be loaded or
        // built, and the page then simply has no DYBridge object.
        Object bridge = this.createBridge();
        if (bridge != null) {
            webView.addJavascriptInterface(bridge, "DYBridge");
        }

        // Load URLs containing the domain checked here get the second client class, with its
        // custom-scheme handling. All others, including an empty URL, get the factory-built
        // DYWebViewClient.
        if (TextUtils.isEmpty( this.getLoadUrl() )
                || !this.getLoadUrl().contains("ctrip.com")) {
            this.webViewClient = this.createWebViewClient();
            if (noCacheMode) {
                // Only the DYWebViewClient path honours no-cache mode.
                this.webViewClient.enableNoCache();
            }
            webView.setWebViewClient(this.webViewClient);
        } else {
            webView.setWebViewClient(new CtripWebViewClient());
        }
        webView.setWebChromeClient(this.createChromeClient());

        // setAcceptThirdPartyCookies exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // Loading starts only after every client, interface and cookie setting is in place, so the
        // first page already sees them.
        WebUtils.loadUrl(webView, this.getLoadUrl());
    }

    /**
     * 添加图片回调
     */
    private void setupImageResultHandler() {
        // Runs when sendBitmapAsBase64 posts a result through magicHandler.
        magicHandler.setMessageListener(new DYMagicHandler.MessageListener() {
            @Override
            public void onMessage(Message msg) {
                String fileData = (String) msg.obj;
                // An empty string calls getImageResult with no argument; otherwise the Base64 text
                // is passed as a single-quoted string. This works because Base64 output contains
                // only letters, digits, plus, slash and equals signs.
                if (TextUtils.isEmpty( fileData )) {
                    webView.loadUrl("javascript:getImageResult()");
                } else {
                    webView.loadUrl("javascript:getImageResult('" + fileData + "')");
                }
            }
        });
    }

    private Object createBridge() {
        Object bridge = null;
        try {
            // Loaded by name through reflection; any failure, such as the class being absent or
            // lacking a (WebView, String) constructor, leaves bridge null.
            Class<?> bridgeClass = Class.forName( "com.evmeto.module.bridge.h5.DYH5Bridge" );
            Constructor<?> constructor = bridgeClass.getConstructor( WebView.class, String.class );
            // Uses webView, so this must run after bindViews.
            bridge = constructor.newInstance(this.webView, getLoadUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bridge;
    }


    private void unregisterEventBus() {
        EventBus.getDefault().unregister( this );
    }


    @Override
    public void onClick(View v) {
        // All toolbar controls use this one listener, told apart by view id.
        int id = v.getId();
        if(id == R.id.image_refresh) {
            this.reloadPage();
        } else if(id == R.id.btn_right) {
            // A page that set button text through setRightButton handles the tap itself via
            // appRightButtonClick.
            if(this.hasRightButtonText) {
                WebUtils.loadUrlIfAttached(webView, JS_PREFIX + "appRightButtonClick()");
            }
            else {
                this.onRightButtonClick();
            }
        } else if( id == R.id.btn_close) {
            // fireCloseEvent decides whether the page takes over the close; the activity finishes
            // only when it returns false.
            if(!this.jsInterface.getCommonFuncManager().fireCloseEvent(this.webView)) {
                this.finish();
            }
        } else if( id == R.id.image_more) {
            this.showMoreMenu(v);
        } else if (id == R.id.share) {
            onShare();
        }
    }

    @Override
    public void onBackPressed() {
        // In route mode the page handles back through window.setLocalBack. Otherwise back walks
        // WebView history and finishes only when there is none.
        if(this.routeStart) {
            this.webView.loadUrl(JS_PREFIX + "window.setLocalBack()" );
        } else {
            if(webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }

    }

    protected void showMoreMenu(View anchorView) {

        // Inflated fresh on every open, so visibility changes from earlier menus do not carry
        // over.
        final View menuLayout = LayoutInflater.from( this.getFragmentActivity() ).inflate( R.layout.popup_h5_show_more, null );
        // rightItems can hide the share row, the refresh row, or both; either one also hides the
        // shared divider.
        if(rightItems != null){
            if(rightItems.hideShare){
                menuLayout.findViewById( R.id.share ).setVisibility( View.GONE );
                menuLayout.findViewById( R.id.divider ).setVisibility( View.GONE );
            }
            if(rightItems.hideRefresh){
                menuLayout.findViewById( R.id.refresh ).setVisibility( View.GONE );
                menuLayout.findViewById( R.id.divider ).setVisibility( View.GONE );
            }
        }
        final PopupWindow popupWindow = new PopupWindow( menuLayout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true );

        // A background drawable plus outside-touchable lets a tap outside the popup dismiss it,
        // which in turn hides the gray overlay.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);

        // Both views are measured first so their widths are known before the popup is positioned.
        menuLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        anchorView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The x offset lines up the popup's right edge with the anchor's: an anchor 40 px wide and
        // a menu 300 px wide give x = -260. The y offset lifts the popup by 6 dp.
        popupWindow.showAsDropDown(anchorView, anchorView.getMeasuredWidth() - menuLayout.getMeasuredWidth(), -DYDensityUtils.dip2px(6.0F));

        this.grayLayout.setVisibility( View.VISIBLE );

        menuLayout.findViewById( R.id.refresh ).setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AbstractDYWebActivity.this.reloadPage();
                popupWindow.dismiss();
            }
        } );
        menuLayout.findViewById( R.id.share ).setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AbstractDYWebActivity.this.onShare();
                popupWindow.dismiss();
            }
        } );

        popupWindow.setOnDismissListener( new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                AbstractDYWebActivity.this.grayLayout.setVisibility( View.GONE );
            }
        } );

    }

    /***
     * 刷新WebView里面的页面
     */
    protected void reloadWebView() {
        // Plain reload; reloadPage chooses between this and the page's own refresh function.
        this.webView.reload();
    }

    /******
     * @param showError 是否显示错误View
     *                  控制错误View和WebView显示和隐藏
     */
    private void showErrorView(boolean showError) {
        // After this call exactly one of the WebView and the error layout is visible, provided
        // both exist.
        if (webView != null) {
            webView.setVisibility(showError ? View.GONE : View.VISIBLE);
        }

        if (this.errorLayout != null) {
            if (showError) {
                this.errorLayout.setVisibility(View.VISIBLE);
                if (errorTipView == null) {
                    errorTipView = (TextView) errorLayout.findViewById( R.id.empty_view_error_tip_tv);
                }
                // Network state is re-read on every error, so the message tells a missing
                // connection apart from a page failure.
                networkAvailable = DYNetUtils.isNetworkAvailable();
                if (errorTipView != null) {
                    errorTipView.setText(networkAvailable ? R.string.empty_view_114_tip : R.string.empty_view_network_is_unavailable );
                }
                if (errorMoreView != null) {
                    errorMoreView.setText(networkAvailable ? R.string.empty_view_114_more : R.string.empty_view_net_unavailable_more );
                }
            } else {
                this.errorLayout.setVisibility( View.GONE );
            }
        }
    }


    private void chooseFile(ValueCallback<Uri> cb) {
        // The callback is kept until onActivityResult answers it under FILE_CHOOSER_REQUEST_CODE.
        this.filePathCallback = cb;

        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        // Any MIME type is accepted; the page's accept type is not applied.
        i.setType("*/*");
        startActivityForResult(Intent.createChooser(i, "File Chooser"), FILE_CHOOSER_REQUEST_CODE);
    }

    private void chooseFiles(ValueCallback<Uri[]> cb) {
        this.filePathsCallback = cb;

        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("*/*");

        // The content intent is wrapped in an explicit chooser whose result comes back under
        // FILE_CHOOSER_LOLLIPOP_REQUEST_CODE.
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");

        startActivityForResult(chooserIntent, FILE_CHOOSER_LOLLIPOP_REQUEST_CODE);
    }

    /***
     * 通过hex设置标题栏颜色
     *
     * @param colorHex
     */
    protected void setTitleBarColorHex(String colorHex) {
        try {
            // parseColor takes forms such as #RRGGBB or #AARRGGBB, so "#FF0000" gives opaque red.
            // Malformed text throws, and the error is only logged, leaving the color unchanged.
            int color = Color.parseColor( colorHex );
            if (this.actionLayout != null) {
                this.actionLayout.setBackgroundColor( color );
            }
        } catch (Exception e) {
            MasterLog.f( "titlelog-", "setTitleBgColor parseColor error : " + e.getMessage() );
        }
    }

    protected void setTitleBarColor(int color) {
        // Same as setTitleBarColorHex but without parsing; nothing changes when actionLayout is
        // null.
        try {
            if (this.actionLayout != null) {
                this.actionLayout.setBackgroundColor( color );
            }
        } catch (Exception e) {
            MasterLog.f( "titlelog-", "setTitleBgColor parseColor error : " + e.getMessage() );
        }
    }

    protected void clearHistoryDelayed() {
        // Clears the back list 2000 ms later rather than at once; resetWebView calls this right
        // after starting a load of the original URL.
        this.webView.postDelayed( new Runnable() {

            @Override
            public void run() {

                AbstractDYWebActivity.this.webView.clearHistory();
            }
        }, 2000 );
    }


    // =========================== Override Predicate ===============================

    /**
     * @return 返回加载的Url地址
     */
    protected abstract String getLoadUrl();

    /**
     * Called from setupWebView after url and webView are set, so the interface is tied to this
     * WebView's hashCode and the url extra.
     */
    protected DYJavaScriptInterface createJsInterface() {
        DYJavaScriptInterface dyjsi = new JavaScriptInterface
                (this, webView.hashCode(), url );
        ProgressWebView.IjsHandler handler = this.createJsHandler();
        dyjsi.setJsHandler(handler);
        // The activity registers itself with H5JumperManager only when a handler exists for this
        // url.
        if (handler != null) {
            H5JumperManager.setCurrentActivity(this);
        }
        return dyjsi;
    }

    /**
     * Looks up the handler registered for the url extra; onDestroy removes it.
     */
    protected ProgressWebView.IjsHandler createJsHandler() {
        return H5JumperManager.getJsHandler(url);
    }

    protected DownloadListener createDownloadListener() {
        return new DYWebViewDownLoadListener();
    }

    protected DYWebViewClient createWebViewClient() {
        return new DYWebViewClient();
    }

    protected DYWebChromeClient createChromeClient() {
        return new DYWebChromeClient();
    }

    /**
     * Default hooks: no more button, no refresh button, no title from the page, progress bar on,
     * no text right button. Subclasses override them to change what bindViews and the callbacks
     * do.
     */
    protected boolean showsMoreButton() {
        return false;
    }

    protected boolean isRefreshShown() {
        return false;
    }

    /**
     * When true, onReceivedTitle copies the document title into the toolbar.
     */
    protected boolean isTitleFromWeb() {
        return false;
    }

    protected boolean isProgressBarEnabled() {
        return true;
    }


    protected boolean usesTextRightButton() {
        return false;
    }


    /**
     * Has no effect unless the subclass uses the text right button.
     */
    protected void setRightButtonVisible(boolean value) {
        if (this.usesTextRightButton()) {
            this.rightTextView2.setVisibility( value ? View.VISIBLE : View.GONE );
        }
    }

    protected String getIntentTitle() {
        return getIntent().getStringExtra( "title" );
    }

    /**
     * Subclass hook that supplies an image for sharing; returns null by default.
     */
    protected Bitmap getShareBitmap(){
        return null;
    }

    protected void setRightButtonText(String value) {
        if (this.rightTextView2 != null) {
            this.rightTextView2.setText( value );
        }
    }

    /**
     * In route mode the page refreshes itself through window.setViewRefresh.
     */
    protected void reloadPage() {
        if (this.routeStart) {
            this.webView.loadUrl(JS_PREFIX + "window.setViewRefresh()");
        } else {
            this.reloadWebView();
        }
    }


    protected void setRightButtonLabel(String value, int color) {
        if (this.rightTextView2 != null) {
            this.rightTextView2.setText( value );
            this.rightTextView2.setTextColor( color );
        }
    }

    /**
     * Empty hooks, called by share taps, page share calls, and the right button when the page has
     * set no text.
     */
    protected void onShare() {

    }

    protected void onRightButtonClick() {

    }

    /**
     * Keeps page-driven titles out of fullscreen mode, which has no toolbar.
     */
    protected void setTitleIfNotFullscreen(String value) {
        if (!this.fullscreen) {
            this.setToolbarTitle( value );
        }
    }

    protected void setTitleText(String value) {
        this.setToolbarTitle( value );
    }

    /**
     * Called from the page's getImage on a bridge thread, so showing the window is posted to the
     * UI thread.
     */
    public void showAvatarWindow() {
        if (this.avatarWindow == null) {
            this.avatarWindow = new AvatarWindow( this, mainLayout );
        }
        Runnable runn = new Runnable() {
            @Override
            public void run() {
                AbstractDYWebActivity.this.avatarWindow.show();
            }
        };

        this.getFragmentActivity().runOnUiThread( runn );
    }

    private void sendBitmapAsBase64(final Bitmap bitmap) {
        ToastUtils.show( "图片处理中" );
        new Thread( new Runnable() {
            @Override
            public void run() {
                // Compressed, then Base64-encoded with NO_WRAP, because a line break would split
                // the quoted JavaScript string built in setupImageResultHandler.
                ByteArrayOutputStream baos = DYBitmapUtils.compressBitmap(bitmap);
                // 图片data
                String fileData = Base64.encodeToString( baos.toByteArray(), Base64.NO_WRAP );
                // The bitmap is recycled here, so callers must not use it after passing it in.
                try {
                    baos.close();
                    bitmap.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The message carries the string to magicHandler, whose listener hands it to the
                // page.
                Message msg=new Message();
                msg.obj=fileData;
                magicHandler.sendMessage(msg);
                MasterLog.c("WebActivity","fileData: "+fileData);
            }
        } ).start();
    }

    /**
     * 接收消息，并发消息给web页面
     *
     * @param event
     */
    public void onEventMainThread(ProgressWebView.H5MsgEvent event) {
        // EventBus delivers onEventMainThread methods on the main thread. The hash check keeps
        // messages addressed to other WebViews out of this page.
        if (webView!=null &&event.webViewHashes.contains( this.webView.hashCode() )) {
            this.webView.sendH5MsgEvent( event );
        }
    }

    public void onEventMainThread(ProgressWebView.H5FuncMsgEvent event) {
        if (this.webView!=null && event.getWebViewHashes().contains( this.webView.hashCode() )) {
            this.webView.sendFuncMsgEvent( event );
        }
    }

    /**
     * Unlike the two handlers above, this one forwards to any live page. It wraps event.content in
     * an H5FuncMsgEvent built from the strings Sttcoder and send.
     */
    public void onEventMainThread(BizcomactEvent event) {
        if (webView!=null) {
            this.webView.sendFuncMsgEvent( new ProgressWebView.H5FuncMsgEvent("Sttcoder", "send")
                    .setFuncParam( event.content ) );
        }
    }

    /**
     * Reloads the original URL, then clears history shortly afterwards, so back later finds no
     * earlier pages.
     */
    private void resetWebView() {
        WebUtils.loadUrl(webView, getLoadUrl());
        this.clearHistoryDelayed();
    }

    /**
     * Routes file choosing, progress, console output, titles and fullscreen views from the page
     * into the activity.
     */
    protected class DYWebChromeClient extends WebChromeClient {

        /**
         * The openFileChooser overloads serve older WebViews; onShowFileChooser is the API 21
         * entry point.
         */
        public void openFileChooser(ValueCallback<Uri> cb, String acceptType) {
            AbstractDYWebActivity.this.chooseFile(cb);
        }

        public void openFileChooser(ValueCallback<Uri> cb) {
            AbstractDYWebActivity.this.chooseFile(cb);
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> cb, String acceptType, String capture) {
            AbstractDYWebActivity.this.chooseFile(cb);
        }

        @Override
        public boolean onShowFileChooser (WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            AbstractDYWebActivity.this.chooseFiles(filePathCallback);
            // Returning true tells the WebView the callback will be answered later, here in
            // onActivityResult.
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (AbstractDYWebActivity.this.isProgressBarEnabled()) {
                final ProgressBar progressBar = AbstractDYWebActivity.this.webView.getProgressbar();
                // At 100 the bar is filled and then hidden 500 ms later, so the full bar is
                // briefly visible. Any lower value re-shows a hidden bar, as on a new load.
                if (newProgress == 100) {
                    progressBar.setProgress( newProgress );
                    progressBar.postDelayed( new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility( View.GONE );
                        }
                    }, 500 );
                } else {
                    if (progressBar.getVisibility() == View.GONE)
                        progressBar.setVisibility( View.VISIBLE );
                    progressBar.setProgress( newProgress );
                }
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // ERROR, WARNING and LOG messages are reported with the load URL and line number;
            // other levels, such as DEBUG or TIP, are not.
            if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR ||
                    consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.WARNING ||
                    consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.LOG) {
                WebLog.report( "Console" + ":" + "loadUrl:" + AbstractDYWebActivity.this.getLoadUrl() + " at line:" + consoleMessage.lineNumber() + " msg:" + consoleMessage.message());
            }
            return super.onConsoleMessage( consoleMessage);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {

            super.onReceivedTitle(view, title);

            // Document titles reach the toolbar only when isTitleFromWeb is true and the page is
            // not fullscreen.
            if (AbstractDYWebActivity.this.isTitleFromWeb()) {
                AbstractDYWebActivity.this.setTitleIfNotFullscreen(title);
            }
        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            super.onShowCustomView( view, callback );
            // The activity moves the page's view into a black holder that covers the whole window.
            AbstractDYWebActivity.this.showCustomView( view, callback );
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            AbstractDYWebActivity.this.hideCustomView();
        }
    }

    public void setTitleVisible(boolean visible) {
        this.titleVisible = visible;
    }

    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // if a view already exists then immediately terminate the new one
        if (this.customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        getWindow().getDecorView();
        // The decor view is treated as a FrameLayout so the holder can cover both the toolbar and
        // the WebView.
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        fullscreenHolder = new FullscreenHolder(this);
        fullscreenHolder.addView(view, MATCH_PARENT_PARAMS);
        decor.addView(fullscreenHolder, MATCH_PARENT_PARAMS);

        this.customView = view;

        // Passing false sets FLAG_FULLSCREEN, which hides the status bar while the custom view is
        // up.
        setFullscreenFlag( false );

        // Kept so hideCustomView can tell the WebView the view was closed.
        this.customViewCallback = callback;

        this.webView.setVisibility( View.GONE );
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );//横屏
    }

    private void hideCustomView() {
        // Returns early when nothing is shown, so repeated hide calls do nothing.
        if (customView == null) {
            return;
        }

        // Passing true clears FLAG_FULLSCREEN again.
        setFullscreenFlag( true );

        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        decor.removeView(fullscreenHolder);

        // The fields are cleared before the callback, so showCustomView accepts a new view
        // afterwards.
        fullscreenHolder = null;
        customView = null;
        customViewCallback.onCustomViewHidden();

        this.webView.setVisibility( View.VISIBLE );

        // Always returns to portrait, whatever the orientation was before.
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );//竖屏
    }

    private void setFullscreenFlag(boolean visible) {

        // setFlags with mask FLAG_FULLSCREEN changes only that bit: visible true clears it, and
        // false sets it.
        int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;

        getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Hook called after every finished page load, from both WebViewClient classes.
     */
    protected void onPageLoaded() {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 切换全屏标志和无边界布局标志
     */
    private void setFullscreenWindow(boolean enable) {
        // Adds or removes FLAG_FULLSCREEN together with FLAG_LAYOUT_NO_LIMITS, which lets the
        // window extend past the screen decorations.
        if (enable) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attributes);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attributes);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * Black backdrop for the custom view. It consumes every touch, so taps never reach the WebView
     * and toolbar underneath.
     */
    static class FullscreenHolder extends FrameLayout {

        public FullscreenHolder(Context ctx) {
            super( ctx );
            setBackgroundColor( ctx.getResources().getColor( android.R.color.black ) );
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }


    /**
     * Downloads are not fetched in the app. The URL goes to whatever app handles ACTION_VIEW, and
     * when no such app exists the exception is only logged.
     */
    protected class DYWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                AbstractDYWebActivity.this.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    protected class DYWebViewClient extends DYBaseWebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // WebviewOverrideUrlUtil gets the first say; the base client decides only when it
            // declines.
            boolean flag = WebviewOverrideUrlUtil.shouldOverrideUrlLoading(view.getContext(), view, url);
            if (!flag) {
                return super.shouldOverrideUrlLoading( view, url );
            }
            return flag;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError( view, errorCode, description, failingUrl);
            // Before API 23 errors are handled through this overload. From API 23 this overload
            // only logs via super, and the request-based overload below takes over.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                WebLog.report( "onReceivedError:" + "loadUrl:" + AbstractDYWebActivity.this.getLoadUrl()+" "+"failingUrl"+failingUrl + " errorCode:" + errorCode + " msg:" + description);

                showErrorState();
            }
        }

        /**
         * Shared by both onReceivedError overloads: shows the error layout and marks loadError.
         */
        private void showErrorState() {
            AbstractDYWebActivity.this.showErrorView(true);
            AbstractDYWebActivity.this.loadError = true;
        }

        /**
         * API 23 及以上只处理主框架的加载错误
         * @param view
         * @param request
         * @param error
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Only main-frame failures count, so a broken image or script leaves the page
                // visible.
                if (request.isForMainFrame()) {
                    WebLog.report( "onReceivedError:" + "loadUrl:" + AbstractDYWebActivity.this.getLoadUrl()+"currentUrl:" + AbstractDYWebActivity.this.currentUrl + " errorCode:" + error.getErrorCode() + " msg:" + error.getDescription() );
                    showErrorState();
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted( view, url, favicon );

            // Recorded at each page start, for getCurrentUrl and for error reports.
            AbstractDYWebActivity.this.currentUrl = url;
            // Each new load clears any previous error; an error reported later in this load sets
            // it again.
            AbstractDYWebActivity.this.showErrorView(false);
            AbstractDYWebActivity.this.loadError = false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // SSL decisions are delegated to SslErrorDialogHelper.
            AbstractDYWebActivity.this.sslErrorHelper.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished( view, url );
            AbstractDYWebActivity.this.pageLoaded = true;
            AbstractDYWebActivity.this.onPageLoaded();

            // The close button appears only while WebView history exists.
            if (view.canGoBack()) {
                if (backButton3 != null)
                    backButton3.setVisibility(View.VISIBLE);
            } else {
                if (backButton3 != null)
                    backButton3.setVisibility(View.GONE);
            }

            // Announces the finished load, keyed by this WebView's hashCode and the url extra.
            EventBus.getDefault().post(new WebLoadFinishedEvent(AbstractDYWebActivity.this.webView.hashCode(), AbstractDYWebActivity.this.url ) );

        }

    }


    /**
     * Extends DYJavaScriptInterface with methods the page can call. The WebView invokes them off
     * the UI thread, so view changes are posted with runOnUiThread.
     */
    protected class JavaScriptInterface extends DYJavaScriptInterface {


        protected JavaScriptInterface(Activity activity) {
            super(activity, AbstractDYWebActivity.this.webView);
        }


        /**
         * The constructor used by createJsInterface, which passes the WebView hashCode and the url
         * extra.
         */
        protected JavaScriptInterface(Activity activity, int webViewHashCode, String url) {
            super(activity, AbstractDYWebActivity.this.webView, webViewHashCode, url);
        }


        @Override
        public String getCurrentUrl() {
            // Gives the base class the URL of the page currently loading, as tracked by
            // onPageStarted.
            return AbstractDYWebActivity.this.currentUrl;
        }


        @JavascriptInterface
        public void setWebViewTitle(final String title) {
            AbstractDYWebActivity.this.runOnUiThread( new Runnable() {

                @Override
                public void run() {
                    AbstractDYWebActivity.this.setTitleText( title );
                }
            } );
        }

        /**
         * 退出Webview
         */
        @JavascriptInterface
        public void exitWebView() {
            // When this is the only activity the manager tracks, H5Utils.init is called with it
            // instead of finishing.
            if (DYActivityManager.getInstance().getActivityCount() == 1) {
                H5Utils.init( activity );
            } else {
                this.activity.finish();
            }

        }

        @JavascriptInterface
        public void setStatusBarColor(final String colorHex) {
            AbstractDYWebActivity.this.runOnUiThread( new Runnable() {

                @Override
                public void run() {
                    AbstractDYWebActivity.this.setTitleBarColorHex( colorHex );
                }
            } );
        }

        @Override
        @JavascriptInterface
        public void share(String data) {
            MasterLog.g( "tag", "share1:" + data);
            // The data string is only checked for being non-empty; onShare receives none of it.
            if(!TextUtils.isEmpty(data)){
                AbstractDYWebActivity.this.runOnUiThread( new Runnable() {

                    @Override
                    public void run() {
                        AbstractDYWebActivity.this.onShare();
                    }
                } );

            }

        }

        @JavascriptInterface
        public void setRightItems(String json) {


            try {
                // Kept for showMoreMenu; hideAll also hides the more button at once. Parse errors,
                // including a null result from JSON such as null, end in the catch and are
                // ignored.
                rightItems = JSON.parseObject( json, SetRightItemBean.class );
                if (rightItems.hideAll) {
                    AbstractDYWebActivity.this.hideMoreButton();
                }
            } catch (Exception e) {
                return;
            }

        }

        /**
         * 记录h5设置的分享内容
         * @param data
         */
        @JavascriptInterface
        public void setShareContent(String data){
            // Only logged; the content is not stored.
            MasterLog.f("sharelog-","\nh5调用setShareContent: "+data);
        }

        /**
         * 保存图片回调
         * @param url
         */
        @Override
        @JavascriptInterface
        public void setSaveImg(String url){
            // Overridden only to carry the JavascriptInterface annotation; the behaviour is the
            // base class's.
            super.setSaveImg(url);
        }

        /**
         * 设置分享渠道
         * @param jsonStr
         */
        @Override
        @JavascriptInterface
        public void setShareChannel(String jsonStr){
            // The channel JSON is not read; the call only triggers onShare.
            AbstractDYWebActivity.this.runOnUiThread( new Runnable() {

                @Override
                public void run() {
                    AbstractDYWebActivity.this.onShare();
                }
            } );
        }

        @JavascriptInterface
        public void getImage() {
            MasterLog.c("WebActivity", "getImage");
            // The picked or captured image later reaches the page through getImageResult.
            AbstractDYWebActivity.this.showAvatarWindow();
        }

        @JavascriptInterface
        public boolean setRouteStart(boolean routeStart) {
            // Written from a bridge thread and read on the UI thread by onBackPressed and
            // reloadPage. The method always returns true.
            AbstractDYWebActivity.this.routeStart = routeStart;
            return true;
        }

        @JavascriptInterface
        public void setViewTitle(final String title) {

            AbstractDYWebActivity.this.runOnUiThread( new Runnable() {

                @Override
                public void run() {
                    // Same effect as setWebViewTitle. Both ignore fullscreen mode, unlike
                    // onReceivedTitle.
                    AbstractDYWebActivity.this.setToolbarTitle( title );

                }
            } );
        }

        @JavascriptInterface
        public void setRightButton(final String text) {
            AbstractDYWebActivity.this.runOnUiThread( new Runnable() {
                @Override
                public void run() {

                    // Empty text removes the text button and brings back refresh when
                    // isRefreshShown is true. Non-empty text shows the button, hides refresh, and
                    // sets hasRightButtonText so taps go to the page.
                    if (TextUtils.isEmpty( text )) {
                        AbstractDYWebActivity.this.hasRightButtonText = false;
                        AbstractDYWebActivity.this.setRightButtonText( "" );

                        if (AbstractDYWebActivity.this.rightTextView2!=null) {
                            AbstractDYWebActivity.this.rightTextView2.setVisibility( View.GONE );
                        }

                        if (AbstractDYWebActivity.this.isRefreshShown()) {
                            if (AbstractDYWebActivity.this.refreshButton!=null)
                                AbstractDYWebActivity.this.refreshButton.setVisibility( View.VISIBLE );
                        }
                    } else {
                        AbstractDYWebActivity.this.hasRightButtonText = true;
                        AbstractDYWebActivity.this.setRightButtonText( text );
                        if (AbstractDYWebActivity.this.rightTextView2 != null)
                            AbstractDYWebActivity.this.rightTextView2.setVisibility( View.VISIBLE );
                        if (AbstractDYWebActivity.this.refreshButton!=null) {
                            AbstractDYWebActivity.this.refreshButton.setVisibility(View.GONE);
                        }
                    }

                }
            } );
        }

        @Override
        @JavascriptInterface
        public String getDeviceId() {
            // Overridden only to carry the JavascriptInterface annotation, which the WebView
            // requires, from API 17, on every method a page may call.
            return super.getDeviceId();
        }

        @JavascriptInterface
        public void setShareToggle(final boolean isShare) {
            AbstractDYWebActivity.this.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    // true shows the more button and hides refresh; false does the reverse.
                    AbstractDYWebActivity.this.setRefreshMoreVisible( isShare );

                }
            } );
        }

    }

    /**
     * Client used for URLs containing the checked domain. It opens the custom scheme tested below
     * in an external app and shows the error layout on any reported error. Unlike DYWebViewClient,
     * it neither records currentUrl nor posts WebLoadFinishedEvent.
     */
    protected class CtripWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            MasterLog.f("AbstractWebActivity","url: "+url);
            // Links with this scheme never load in the WebView. Returning true consumes them even
            // when no app can open them, in which case a toast is shown.
            if (url.startsWith("ctrip://wireless")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    AbstractDYWebActivity.this.startActivity(intent);
                } catch (Exception e) {
                    ToastUtils.show("未安装携程或版本不支持");
                }
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // This overload has no main-frame filter, so any error it receives shows the error
            // layout.
            AbstractDYWebActivity.this.showErrorView( true );
            AbstractDYWebActivity.this.loadError = true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted( view, url, favicon );
            AbstractDYWebActivity.this.showErrorView( false );
            AbstractDYWebActivity.this.loadError = false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            AbstractDYWebActivity.this.sslErrorHelper.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            AbstractDYWebActivity.this.pageLoaded = true;
            AbstractDYWebActivity.this.onPageLoaded();

            if (view.canGoBack()) {
                if (backButton3 != null)
                    backButton3.setVisibility(View.VISIBLE);
            } else {
                if (backButton3 != null)
                    backButton3.setVisibility(View.GONE);
            }

        }
    }
    /**
     * Gives subclasses and helpers access to the close button; it is null in fullscreen mode.
     */
    public View getBackButton(){
        return backButton3;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


    }

    /**
     * 隐藏更多关于菜单
     */
    private void hideMoreButton() {

        // Posted to the UI thread because setRightItems calls this from a bridge thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (moreButton2!=null)
                moreButton2.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Afterwards exactly one of refresh and more is visible, counting only the ones that are
     * bound.
     */
    private void setRefreshMoreVisible(boolean isShare) {
        if (refreshButton!=null)
            refreshButton.setVisibility(isShare?View.GONE:View.VISIBLE);
        if (moreButton2!=null)
            moreButton2.setVisibility(isShare?View.VISIBLE:View.GONE);
    }

    /**
     * 若页面中存在该js方法则调用，字符串参数加引号
     */
    private static void executeJs(WebView webView, String methodName, Object... params) {
        // Logs and returns when there is no WebView.
        if (webView == null) {
            MasterLog.f(LOG_TAG, "webView is null...");
            return;
        }

        StringBuilder buffer = new StringBuilder(JS_PREFIX);
        // For example, methodName foo with params "a" and 2 builds
        // javascript:if(foo){foo('a',2);}else{console.log('function foo not found.')}. String
        // values are wrapped in single quotes; other values, null included, go in unquoted through
        // String.valueOf.
        buffer.append("if(").append(methodName).append("){").append(methodName).append("(");
        if (params != null) {
            boolean isFirst = true;
            for (Object param : params) {
                if (!isFirst) {
                    buffer.append(",");
                } else {
                    isFirst = false;
                }
                boolean isString = param instanceof String;
                if (isString) {
                    buffer.append("'");
                }
                buffer.append(String.valueOf(param));
                if (isString) {
                    buffer.append("'");
                }
            }
        }
        buffer.append(");}else{console.log('function ").append(methodName).append(" not found.')").append("}");

        String script = buffer.toString();
        // evaluateJavascript exists from API 19, and its result is ignored here; older versions
        // run the script through loadUrl.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    onJsResult(s);
                }

                public void onJsResult(String s) {
                }
            });
        } else {
            webView.loadUrl(script);
        }
    }


    /**
     * Returns the url intent extra, not the page currently shown.
     */
    protected String getUrl() {
        return url;
    }

    public void setPageTitle(String title) {
        this.setToolbarTitle( title );
    }

    public void closeActivity() {
        this.finish();
    }

    /**
     * The text change is posted to the UI thread, while the listener is set at once. The listener
     * replaces this activity as the button's click handler, so onClick's right-button routing no
     * longer applies.
     */
    public void setRightButton2(final String text, final View.OnClickListener listener) {
        this.updateRightButtonText( text );
        if (listener != null) {
            this.rightTextView2.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick( v );
                }
            } );
        }
    }

    /**
     * Same visibility rules as the page's setRightButton, available to native callers.
     */
    private void updateRightButtonText(final String text) {
        this.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty( text )) {
                    hasRightButtonText = false;

                    setRightButtonText( "" );

                    if (rightTextView2 != null) {
                        rightTextView2.setVisibility( View.GONE );
                    }

                    if (isRefreshShown()) {
                        if (refreshButton != null) {
                            refreshButton.setVisibility( View.VISIBLE );
                        }
                    }
                } else {
                    hasRightButtonText = true;
                    setRightButtonText( text );
                    if (rightTextView2 != null)
                        rightTextView2.setVisibility( View.VISIBLE );
                    if (refreshButton != null) {
                        refreshButton.setVisibility( View.GONE );
                    }
                }
            }
        } );
    }

    /**
     * Four modes. share shows only the more button and drops refresh from its menu; refresh shows
     * only the refresh button; more shows only the more button; none hides all three. Any other
     * string changes nothing.
     */
    public void applyRightItemsMode(final String mode) {
        this.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                if ("share".equals( mode )) {
                    if (rightTextView2 != null) {
                        rightTextView2.setVisibility( View.GONE );
                    }
                    if (refreshButton != null) {
                        refreshButton.setVisibility( View.GONE );
                    }
                    if (moreButton2 != null) {
                        moreButton2.setVisibility( View.VISIBLE );
                    }

                    // A fresh bean with hideRefresh set makes showMoreMenu drop the refresh row
                    // and the divider.
                    AbstractDYWebActivity.this.rightItems = new SetRightItemBean();
                    AbstractDYWebActivity.this.rightItems.hideRefresh = true;

                } else if ("refresh".equals( mode )) {
                    if (rightTextView2 != null) {
                        rightTextView2.setVisibility( View.GONE );
                    }
                    if (moreButton2 != null) {
                        moreButton2.setVisibility( View.GONE );
                    }
                    if (refreshButton != null) {
                        refreshButton.setVisibility( View.VISIBLE );
                    }

                } else if ("more".equals( mode )) {
                    if (rightTextView2 != null) {
                        rightTextView2.setVisibility( View.GONE );
                    }
                    if (refreshButton != null) {
                        refreshButton.setVisibility( View.GONE );
                    }
                    if (moreButton2 != null) {
                        moreButton2.setVisibility( View.VISIBLE );
                    }

                    // A fresh bean replaces options left by an earlier share mode or setRightItems
                    // call.
                    AbstractDYWebActivity.this.rightItems = new SetRightItemBean();

                } else if ("none".equals( mode )) {
                    if (rightTextView2 != null) {
                        rightTextView2.setVisibility( View.GONE );
                    }
                    if (refreshButton != null) {
                        refreshButton.setVisibility( View.GONE );
                    }
                    if (moreButton2 != null) {
                        moreButton2.setVisibility( View.GONE );
                    }
                }
            }
        } );
    }


}
