/*
 * Generic in-app web page activity driven by intent extras. The static open helpers funnel into
 * openFullPage, openFullPageWithSupport and startFullPage, with startFullPageWithRefresh,
 * openPageFromMap and createPageIntent plus startIntent as other entry points. Each writes
 * string-keyed extras that endTrace reads back into fields, and getLoadUrl, isTitleFromWeb,
 * isRefreshShown and showsMoreButton answer from those fields. onCreate requests orientation
 * before the base setup, then applies a custom title-bar color and, when the ext map asks for it,
 * attaches the keyboard resize helper. A chrome client sets the title from the page once loading
 * reaches 100.
 */
package tv.douyu.view.activity.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.utils.DYStrUtils;
import com.evmeto.module.h5.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import tv.douyu.misc.util.WebPageType;
import tv.douyu.utils.ScreenHeightAdjustResizeUtil;

public class H5WebActivity extends AbstractDYWebActivity {

    /**
     * When non-null, supplies the URL in place of url2 and decides dark-mode support.
     */
    protected WebPageType pageType;

    /**
     * Raw URL from the "url" extra, used only when pageType is null.
     */
    private String url2;

    private boolean autoTitle;
    /**
     * -1 means no custom title-bar color; it is also the default when the "title_color" extra is
     * absent.
     */
    private int titleColor;

    private boolean supportShare;

    /**
     * Defaults to true when the extra is absent, unlike the other flags read in endTrace.
     */
    private boolean supportRefresh;

    /**
     * Looked up inside the EXTRA_EXT_MAP map, not as a top-level extra.
     */
    public static final String EXTRA_CONTAINS_INPUT = "containsInput";//是否包含输入框，用来调整布局
    public static final String EXTRA_EXT_MAP = "EXT_MAP";// 另外携带的map数据

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the orientation request is in place before the base
        // setup runs; H5WebTransActivity overrides it.
        applyOrientation();
        super.onCreate(savedInstanceState);
        if (titleColor != -1) {
            //状态栏颜色是自定义的
            setTitleBarColor(titleColor);
        }

        Intent intent = getIntent();
        if (intent != null) {
            // A map without the EXTRA_CONTAINS_INPUT key unboxes null and throws, as does an extra
            // of another type; the catch swallows both, so the resize helper is simply not
            // attached.
            try {
                //EXTRA_EXT_MAP
                HashMap<String, Object> extMap = (HashMap<String, Object>) intent.getSerializableExtra(EXTRA_EXT_MAP);
                if (extMap != null && (boolean) extMap.get(EXTRA_CONTAINS_INPUT)) {
                    ScreenHeightAdjustResizeUtil.attach(H5WebActivity.this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void applyOrientation() {
        Intent in = getIntent();
        // Defaults to portrait when "isLandscape" is absent.
        if (in.getBooleanExtra("isLandscape", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Reads the launch extras into fields; the overridden getters below return these fields, so
     * they reflect the intent only after this runs.
     */
    @Override
    protected void endTrace() {
        super.endTrace();
        autoTitle = getIntent().getBooleanExtra("auto_title", false);
        pageType = (WebPageType) getIntent().getSerializableExtra("type");
        titleColor = getIntent().getIntExtra("title_color", -1);
        url2 = getIntent().getStringExtra("url");
        supportShare = getIntent().getBooleanExtra("isSupportShare", false);
        supportRefresh = getIntent().getBooleanExtra("supportRefresh", true);
    }

    @Override
    protected String getLoadUrl() {
        // Typed launches such as openTypedPage pass a null url and a page type, so the type's URL
        // loads; openPage passes a url and no type, so url2 loads.
        return pageType == null ? url2 : pageType.getUrl();
    }

    @Override
    public boolean isDarkModeSupported() {
        // Only the MY_ANCHOR_LEVEL page type opts out; a null type counts as supported.
        return pageType != WebPageType.MY_ANCHOR_LEVEL;
    }

    @Override
    protected boolean isTitleFromWeb() {
        return autoTitle;
    }

    @Override
    protected boolean isRefreshShown() {
        return supportRefresh;
    }

    @Override
    protected boolean showsMoreButton() {
        // The more button follows the "isSupportShare" extra, which defaults to false.
        return supportShare;
    }

    @Override
    protected void handleHuaweiOom() {
        super.handleHuaweiOom();

    }

    /**
     * 打开全屏的H5页面
     *
     * @param context   上下文
     * @param tvHelpUrl url
     */
    public static void openPage(Context context, String tvHelpUrl) {
        // Uses the app label as the title, with back navigation on and sharing on through
        // openFullPage.
        openFullPage(context, context.getString(R.string.app_label), tvHelpUrl, null, false, -1, true);
    }

    /**
     * 打开全屏的H5页面
     *
     * @param context 上下文
     * @param url     url
     * @param title   标题
     */
    public static void openPageWithTitle(Context context, String title, String url) {
        openFullPage(context, title, url, null, false, -1, true);
    }

    /**
     * 打开可自适应标题的h5网页
     *
     * @param context
     * @param url
     * @param title
     * @param autoTitle
     */
    public static void openPageAutoTitle(Context context, String title, String url, boolean autoTitle) {
        openFullPage(context, title, url, null, autoTitle, -1, true);
    }

    /**
     * 打开要以标题来确定是否显示的h5网页
     *
     * @param context
     * @param url
     */
    public static void openPageWithFlag(Context context, String url, boolean autoTitle) {
        openFullPage(context, context.getString(R.string.app_label), url, null, autoTitle, -1, true);
    }

    /**
     * 打开要以标题来确定是否显示的h5网页
     *
     * @param context
     * @param title
     * @param url
     */
    public static void openPageWithFlags(Context context, String title, String url, boolean autoTitle, boolean isShare) {
        // Goes straight to startFullPage only to pass isShare; jump and reload flags stay true as
        // in the default chain.
        startFullPage(context, title, url, null, autoTitle, -1, true, true, true, isShare);
    }

    /**
     * 打开自定义标题栏的页面
     *
     * @param context
     * @param title
     * @param url
     * @param color
     */
    public static void openPageWithColor(Context context, String title, String url, int color) {
        openFullPage(context, title, url, null, false, color, true);
    }

    /**
     * 打开自定义标题栏及是否自适应标题的页面
     *
     * @param context
     * @param url
     */
    public static void openPageWithFlagAndColor(Context context, String url, boolean autoTitle, int color) {
        openFullPage(context, context.getString(R.string.app_label), url, null, autoTitle, color, true);
    }

    /**
     * 打开全屏的H5页面
     *
     * @param context  上下文
     * @param pageType 页面内容
     * @param color
     */
    public static void openTypedPageWithColor(Context context, WebPageType pageType, int color) {
        // Typed pages take their title from the page type and pass a null URL, so getLoadUrl uses
        // the type's URL.
        openFullPage(context, pageType.getTitle(), null, pageType, false, color, false);
    }

    /**
     * 打开全屏的H5页面
     *
     * @param context  上下文
     * @param pageType 页面标题及内容
     */
    public static void openTypedPage(Context context, WebPageType pageType) {
        openFullPage(context, pageType.getTitle(), null, pageType, false, -1, false);
    }

    /**
     * 打开全屏的H5页面
     *
     * @param context  上下文
     * @param pageType 页面标题及内容
     * @param goback   支持后退
     */
    public static void openTypedPageWithFlag(Context context, WebPageType pageType, boolean goback) {
        openFullPage(context, pageType.getTitle(), null, pageType, false, -1, goback);
    }

    /**
     * 打开全屏的H5页面（要以标题来确定是否显示）
     *
     * @param context  上下文
     * @param pageType 页面标题及内容
     */
    public static void openTypedPageWithFlags(Context context, WebPageType pageType, boolean isLoadTitle, boolean goback) {
        openFullPage(context, pageType.getTitle(), null, pageType, isLoadTitle, -1, goback);
    }

    /**
     * 打开全屏的H5页面（要以标题来确定是否显示）
     *
     * @param context  上下文
     * @param pageType 页面标题及内容
     */
    public static void openTypedPageFlagFirst(Context context, boolean autoTitle, WebPageType pageType) {
        openFullPage(context, pageType.getTitle(), null, pageType, autoTitle, -1, false);
    }

    public static void openPageWithColorAndFlags(Context context, String title, String url, int color, boolean goback, boolean isShare) {
        // Unlike the other helpers, sets both jump_activity and reloadOnLogin to false.
        startFullPage(context, title, url, null, false, color, goback, false, false, isShare);
    }

    /**
     * 打开全屏的H5页面
     *
     * @param context
     * @param title
     * @param url
     * @param pageType
     * @param autoTitle
     * @param color     状态栏颜色
     * @param goback    支持后退
     */
    public static void openFullPage(Context context, String title, String url, WebPageType pageType, boolean autoTitle, int color, boolean goback) {
        // Sharing is always on through this entry point.
        openFullPageWithSupport(context, title, url, pageType, autoTitle, color, goback, true);
    }

    /**
     * 打开全屏的H5页面
     *
     * @param context
     * @param title
     * @param url
     * @param pageType
     * @param autoTitle
     * @param color     状态栏颜色
     * @param goback    支持后退
     */
    public static void openFullPageWithSupport(Context context, String title, String url, WebPageType pageType, boolean autoTitle, int color, boolean goback, boolean isShare) {
        // Fixes jump_activity and reloadOnLogin to true.
        startFullPage(context, title, url, pageType, autoTitle, color, goback, true, true, isShare);
    }

    /**
     * 打开全屏的H5页面
     *
     * @param context
     * @param title
     * @param url
     * @param pageType
     * @param autoTitle
     * @param color        状态栏颜色
     * @param goback       支持后退
     * @param isJumpintent 是否需要跳转界面
     * @param isReload     是否刷新界面
     */
    public static void startFullPage(Context context, String title, String url, WebPageType pageType, boolean autoTitle, int color, boolean goback, boolean isJumpintent, boolean isReload, boolean isShare) {
        // Falls back to the application context when no context is given.
        Intent intent = new Intent(context != null ? context : DYEnvConfig.appContext, H5WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("type", pageType);
        intent.putExtra("title_color", color);
        intent.putExtra("auto_title", autoTitle);
        intent.putExtra("goback", goback);
        intent.putExtra("jump_activity", isJumpintent);
        intent.putExtra("reloadOnLogin", isReload);
        intent.putExtra("isSupportShare", isShare);
        // A null context also fails instanceof, so it gets FLAG_ACTIVITY_NEW_TASK, which starting
        // from the application context requires.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (context == null) {
            DYEnvConfig.appContext.startActivity(intent);
        } else {
            context.startActivity(intent);
        }
    }


    /**
     * Same extras as startFullPage plus supportRefresh; the other fixed-argument launchers leave
     * it unset, so for them it reads as true.
     */
    public static void startFullPageWithRefresh(Context context, String title, String url, WebPageType pageType, boolean autoTitle, int color, boolean backFlag, boolean jumpFlag, boolean loginFlag, boolean isShare,boolean isRefresh) {
        Intent intent = new Intent(context != null ? context : DYEnvConfig.appContext, H5WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("type", pageType);
        intent.putExtra("title_color", color);
        intent.putExtra("auto_title", autoTitle);
        intent.putExtra("goback", backFlag);
        intent.putExtra("jump_activity", jumpFlag);
        intent.putExtra("reloadOnLogin", loginFlag);
        intent.putExtra("isSupportShare", isShare);
        intent.putExtra("supportRefresh", isRefresh);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (context == null) {
            DYEnvConfig.appContext.startActivity(intent);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * 根据Map设置Activity参数（String, int, double, float, Boolean）
     *
     * @param context 上下文
     * @param extMap  Intent的其他参数Map集合
     */
    public static void openPageFromMap(Context context, Map extMap) {
        // Returns silently on a null or empty map or one without a "url" key; only the key's
        // presence is checked, not its value.
        if (extMap == null || extMap.isEmpty()) {
            return;
        }

        if (!extMap.containsKey("url")) {
            return;
        }

        Intent intent = buildIntentFromMap(context, extMap);

        // When the title is missing or rejected by DYStrUtils.isBlankOrNullMatch, auto_title is
        // forced true, overwriting any auto_title value from the map, so the web page's own title
        // is shown.
        if (!intent.hasExtra("title") || DYStrUtils.isBlankOrNullMatch(intent.getStringExtra("title"))) {
            intent.putExtra("auto_title", true);
        }

        startIntent(context, intent);
    }

    /**
     * Copies each entry whose value is an Integer, Boolean, Double, Float or String under the same
     * key; other value types, such as Long or nested maps, are dropped. Example:
     * {"url":"x","isLandscape":true} yields a string extra and a boolean extra. A non-String key
     * fails the cast at getKey, and the catch stops copying, keeping the entries copied so far.
     */
    private static Intent buildIntentFromMap(Context context, Map extMap) {
        // 设置直接值
        Intent intent = new Intent(context != null ? context : DYEnvConfig.appContext, H5WebActivity.class);
        try {
            Iterator iterator = extMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = (Map.Entry) iterator.next();
                String keyName = entry.getKey();
                Object keyValue = entry.getValue();
                if (keyValue instanceof Integer) {
                    intent.putExtra(keyName, ((Integer) keyValue).intValue());
                } else if (keyValue instanceof Boolean) {
                    intent.putExtra(keyName, ((Boolean) keyValue).booleanValue());
                } else if (keyValue instanceof Double) {
                    intent.putExtra(keyName, ((Double) keyValue).doubleValue());
                } else if (keyValue instanceof Float) {
                    intent.putExtra(keyName, ((Float) keyValue).floatValue());
                } else if (keyValue instanceof String) {
                    intent.putExtra(keyName, (String) keyValue);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intent;
    }

    /**
     * 创建Intent, 用于启动Activity
     *
     * @param context
     * @param title
     * @param url
     * @param pageType
     * @param autoTitle
     * @param color
     * @param goback
     * @param isJumpintent
     * @param isReload
     * @return
     */
    public static Intent createPageIntent(Context context, String title, String url, WebPageType pageType, boolean autoTitle, int color, boolean goback, boolean isJumpintent, boolean isReload, boolean isShare) {
        // Builds the same extras as startFullPage but neither sets FLAG_ACTIVITY_NEW_TASK nor
        // starts the activity; startIntent does both.
        Intent intent = new Intent(context != null ? context : DYEnvConfig.appContext, H5WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("type", pageType);
        intent.putExtra("title_color", color);
        intent.putExtra("auto_title", autoTitle);
        intent.putExtra("goback", goback);
        intent.putExtra("jump_activity", isJumpintent);
        intent.putExtra("reloadOnLogin", isReload);
        intent.putExtra("isSupportShare", isShare);
        return intent;
    }

    /**
     * 启动相关页面，context不是Activity时以新任务启动
     *
     * @param context
     * @param intent
     */
    public static void startIntent(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            // setFlags replaces any flags the caller already put on the intent rather than adding
            // one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (context == null) {
            DYEnvConfig.appContext.startActivity(intent);
        } else {
            context.startActivity(intent);
        }
    }


    /**
     * Inner class, so it reads the enclosing activity's webView and autoTitle.
     */
    private class H5WebChromeClient extends DYWebChromeClient {
        private H5WebChromeClient() {
            super();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The title is applied only when the web view has a progress bar and loading reaches
            // 100.
            if (webView.getProgressbar() != null) {
                if (newProgress == 100) {
                    bindViews();
                }
            }
        }
    }

    @Override
    protected AbstractDYWebActivity.DYWebChromeClient createChromeClient() {
        return new H5WebChromeClient();
    }

    /**
     * Without autoTitle, the title set at launch is left untouched.
     */
    private void bindViews() {
        if (autoTitle) {
            //自适应标题时优先使用网页标题，没有则用传入的标题
            if (webView != null && !TextUtils.isEmpty(webView.getTitle())) {
                setTitleText(webView.getTitle());
            } else {
                setTitleText(getIntentTitle());
            }
        }
    }
}
