package tv.douyu.view.activity.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.module.h5.R;

import tv.douyu.misc.util.WebPageType;

/**
 * Leaner variant: refresh is always shown, and it can only be launched through the private
 * startPage behind the open helpers.
 */
public class H5WebActivityNew extends AbstractDYWebActivity {

    private WebPageType pageType;

    private String url3;

    private boolean autoTitle;
    private int titleColor;
    private boolean goBack;
    private boolean isLandscape;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 is the title_color default and means no custom color.
        if (titleColor != -1) {
            //状态栏颜色是自定义的
            setTitleBarColor(titleColor);
        }
    }

    @Override
    protected String getLoadUrl() {
        // A page type takes precedence over the raw url; typed openers pass a null url.
        return pageType == null ? url3 : pageType.getUrl();
    }

    @Override
    protected boolean isTitleFromWeb() {
        return autoTitle;
    }

    @Override
    protected boolean isRefreshShown() {
        return true;
    }

    @Override
    protected void endTrace() {
        super.endTrace();
        autoTitle = getIntent().getBooleanExtra("auto_title", false);
        pageType = (WebPageType) getIntent().getSerializableExtra("type");
        titleColor = getIntent().getIntExtra("title_color", -1);
        url3 = getIntent().getStringExtra("url");
        goBack = getIntent().getBooleanExtra("goback", false);
        isLandscape = getIntent().getBooleanExtra("isLandscape", false);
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
        // context must not be null here: getString runs before startPage's null fallback.
        startPage(context, context.getString(R.string.app_label), tvHelpUrl, null, false, -1, true, false);
    }

    /**
     * 打开全屏的H5页面
     *
     * @param context 上下文
     * @param url     url
     * @param title   标题
     */
    public static void openPageWithTitle(Context context, String title, String url) {
        startPage(context, title, url, null, false, -1, true, false);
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
        startPage(context, title, url, null, autoTitle, -1, true, false);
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
        startPage(context, title, url, null, false, color, true, false);
    }

    /**
     * 打开要以标题来确定是否显示的h5网页
     *
     * @param context
     * @param url
     */
    public static void openPageWithFlags(Context context, String url, boolean isLandscape, boolean autoTitle) {
        startPage(context, context.getString(R.string.app_label), url, null, autoTitle, -1, true, isLandscape);
    }


    /**
     * 全屏H5页面
     *
     * @param context  上下文
     * @param pageType 页面内容
     */
    public static void openTypedPage(Context context, WebPageType pageType) {
        // pageType must not be null; typed pages pass a null url and default goback to false.
        startPage(context, pageType.getTitle(), null, pageType, false, -1, false, false);
    }

    /**
     * 打开全屏的H5页面
     *
     * @param context  上下文
     * @param pageType 页面标题及内容
     * @param goback   是否支持返回键
     */
    public static void openTypedPageWithFlag(Context context, WebPageType pageType, boolean goback) {
        startPage(context, pageType.getTitle(), null, pageType, false, -1, goback, false);
    }

    /**
     * 打开全屏的H5页面（要以标题来确定是否显示）
     *
     * @param context  上下文
     * @param pageType 页面标题及内容
     */
    public static void openTypedPageWithFlags(Context context, WebPageType pageType, boolean isLoadTitle, boolean goback) {
        startPage(context, pageType.getTitle(), null, pageType, isLoadTitle, -1, goback, false);
    }

    /**
     * 打开全屏的自定义标题栏颜色的H5页面
     *
     * @param context  上下文
     * @param pageType 页面标题及内容
     * @param color    状态栏颜色
     */
    public static void openTypedPageWithColor(Context context, WebPageType pageType, int color) {
        startPage(context, pageType.getTitle(), null, pageType, false, color, false, false);
    }

    /**
     * 打开全屏的H5页面（要以标题来确定是否显示）
     *
     * @param context  上下文
     * @param pageType 页面标题及内容
     */
    public static void openTypedPageFlagFirst(Context context, boolean autoTitle, WebPageType pageType) {
        startPage(context, pageType.getTitle(), null, pageType, autoTitle, -1, false, false);
    }

    /**
     * 根据参数打开H5页面并跳转到新的Activity
     *
     * @param context    上下文
     * @param title      H5标题
     * @param url        H5的url
     * @param pageType   H5页面类型
     * @param autoTitle  是否自适应标题
     * @param color      状态栏颜色
     * @param goback     是否支持返回键
     * @param isLandScap 是否支持横屏
     */
    private static void startPage(Context context, String title, String url, WebPageType pageType, boolean autoTitle, int color, boolean goback, boolean isLandScap) {
        // Unlike H5WebActivity, it writes isLandscape and leaves out jump_activity, reloadOnLogin
        // and isSupportShare.
        Intent intent = new Intent(context == null ? DYEnvConfig.appContext : context, H5WebActivityNew.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("type", pageType);
        intent.putExtra("title_color", color);
        intent.putExtra("auto_title", autoTitle);
        intent.putExtra("goback", goback);
        intent.putExtra("isLandscape", isLandScap);
        // Also covers a null context, because instanceof is false for null, so the
        // application-context start gets NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (context == null) {
            DYEnvConfig.appContext.startActivity(intent);
        } else {
            context.startActivity(intent);
        }
    }
}
