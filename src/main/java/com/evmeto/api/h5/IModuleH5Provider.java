/*
 * Declares, as an IDYProvider, the operations a web-page provider offers. These are building URLs,
 * opening pages with many argument combinations, creating and registering IH5JumperManager
 * objects, supplying IDYJavaScriptInterface objects for a ProgressWebView, receiving Activity
 * lifecycle callbacks, and a block of int constants. The declarations fix only argument and return
 * types, so behaviour, threading and call order are left to implementations.
 */
package com.evmeto.api.h5;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;

import com.evmeto.api.h5.face.IDYJavaScriptInterface;
import com.evmeto.api.h5.face.IH5JumperManager;
import com.evmeto.api.h5.face.IncentiveAdListener;
import com.evmeto.api.h5.model.H5SdkNetParameterBean;
import com.evmeto.lib.dyrouter.api.IDYProvider;

import java.util.HashMap;
import java.util.Map;

import tv.douyu.lib.ui.webview.ProgressWebView;

public interface IModuleH5Provider extends IDYProvider {

    /**
     * Both JS-interface factories take the activity and its ProgressWebView, and the second adds
     * an int key and a string argument.
     */
    IDYJavaScriptInterface getJsInterface(Activity activity, ProgressWebView webView);

    IDYJavaScriptInterface getJsInterfaceWithArgs(Activity activity, ProgressWebView webView, int key, String args);

    /**
     * Both jumper factories take a ProgressWebView.IjsHandler and an
     * IH5JumperManager.OnJsSpotListener, and the second adds a boolean. The result has the type
     * that registerJumperManager accepts and getJumperManager returns.
     */
    IH5JumperManager createJumper(ProgressWebView.IjsHandler callback, IH5JumperManager.OnJsSpotListener spotListener);

    IH5JumperManager createJumperWithFlag(ProgressWebView.IjsHandler callback, IH5JumperManager.OnJsSpotListener spotListener, boolean flag);

    /**
     * Takes and returns plain Object, so callers must cast the result and the compiler checks
     * neither side.
     */
    Object dispatchObject(Activity activity, Object object);

    String getUrl();

    String getUrlById(int roomId);

    /**
     * A varargs parameter, so callers may pass zero, one or several H5SdkNetParameterBean values
     * or an array. The implementation receives an empty array when none are given.
     */
    String buildUrl(int gameId, H5SdkNetParameterBean... bean);

    String buildUrlWithParams(String url, int id, String param, String query);

    String buildUrlWithFlag(String url, boolean flag);

    /**
     * buildUrlWithOptions takes the id as an int and buildUrlWithOptionsAlt takes it as a String,
     * both in third position, so check which variant a caller needs.
     */
    String buildUrlWithOptions(String str1, boolean flag, int id, String str2);

    String buildUrlWithOptionsAlt(String url, boolean flag, String id, int value);

    String buildUrlWithMap(String baseUrl, boolean confirmHost, Map<String, String> params);

    /**
     * openWithParams, openWithMap and openWithHashMap take raw Map or HashMap types, so any key
     * and value types compile here. A mismatch can only surface at run time inside the
     * implementation.
     */
    void openWithParams(Activity activity, Map params);

    void openH5(Context context);

    void openH5ById(Context context, int id);

    void registerJumperManager(Context context, IH5JumperManager manager);

    void openWithObject(Context context, Object object);

    /**
     * Each argument combination has its own method name rather than an overload, so a null literal
     * argument never makes a call ambiguous.
     */
    void openUrl(Context context, String url);

    void openUrlWithType(Context context, String u, int type);

    void openUrlWithClick(Context context, String url, View.OnClickListener c);

    /**
     * Argument order varies across these methods: here url comes before title, while
     * openWebPageWithTitle, openTitledUrl, openTitledPage, startTitledPage, openH5Page and
     * openCustomH5Page take the title first. All are Strings, so a swap compiles silently.
     */
    void openUrlWithTitle(Context context, String url, String title);

    void openUrlWithTitleType(Context context, String url, String title, int type);

    void openUrlWithTitleTypeFlags(Context context, String url, String title, int value, boolean cacheReuse, boolean fromWebView);

    void openUrlWithParams(Context context, String url, String title, String params);

    void openUrlWithParamsFull(Context context, String url, String title, String params, String appendParams);

    void openUrlWithAllParams(Context context, String url, String title, String params, String appendParams, String params2, boolean notCache);

    void openUrlWithFlag(Context context, String url, String context_id, boolean reuseKey);

    /**
     * Nine arguments, five of them boolean, so match each position to its parameter name, because
     * a swapped boolean still compiles.
     */
    void openUrlWithOptions(Context context, String url, String title, boolean cacheReuse, int refreshStaticPlayImageTime, boolean fromWebView, boolean disableCache, boolean initConfig, boolean enableWebViewScroll);

    void openUrlWithFlags(Context context, String url, String title, boolean reuseKey, boolean fromWebView);

    void openUrlWithBool(Context context, String url, boolean b);

    void openAdUrl(Context context, String url, boolean b, IncentiveAdListener incentiveAdListener);

    void openWithMap(Context context, Map map);

    void openWithFlag(Context context, boolean flag);

    void openWithHashMap(FragmentActivity activity, HashMap map);

    void setCookie(String url, String cookie);

    boolean shouldOverrideUrl(Context context, WebView webview, String url);

    IH5JumperManager getJumperManager();

    /**
     * Lifecycle hooks for the hosting Activity, one per callback plus onActivityNew. Nothing here
     * enforces their order, so an implementation that keeps per-activity state must cope with
     * whatever sequence the host forwards.
     */
    void onActivityStart(Activity activity);

    void onActivityResume(Activity activity);

    void loadUrl(Activity activity, WebView webView, String url);

    void onActivityPause(Activity activity);

    void onActivityDestroy(Activity activity);

    void onActivityStop(Activity activity);

    void onActivityCreate(Activity activity);

    void onActivityRestart(Activity activity);

    void onActivityNew(Activity activity);

    void openHome(Context context);

    void openWebPage(Context context, String url);

    void openWebPageWithTitle(Context context, String title, String url);

    void openUrlWithExtras(Context context, String url, String extra, String extraValue);

    void openUrlWithAllExtras(Context context, String first, String second, String third, String fourth);

    void openH5Page(Context context, String title, String url, boolean flag, boolean extraFlag);

    void openWebPageWithFlag(Context context, String url, boolean flag);

    void openCompanion(Context context);

    void handleUrl(Context context, String url);

    void openTitledUrl(Context context, String title, String url);

    void openUrlWithExtraParams(Context context, String first, String second, String third);

    void openCustomH5Page(Context context, String title, String url, boolean showTitleBar, boolean showHelpQq);

    void openBrowser(Context context, String url, boolean type);

    void openDnsHelper(Context context);

    void setWebPageTitle(Context context, String title);

    void openTitledPage(Context context, String title, String url);

    void openDnsHelperPage(Context context);

    void applyWebRightItemsMode(Context context, String mode);

    void startTitledPage(Context context, String title, String url);

    void openBadgeDetail(Context context);

    void startRobotService(Context context, String url, String title);

    void openMyLevel(Context context);

    void openWangkaActivate(Context context);

    void openFireAuto(Context context);

    void openAnchorVideoHelp(Context context);

    void openNobleRecommendRecords(Context context);

    void openFansWelfareRules(Context context);

    void openQqChat(Context context);

    void openReservedPage(Context context);

    void closeWebActivity(Context context);

    /**
     * Interface fields are implicitly public static final, so each code is a compile-time constant
     * inlined into callers, and changing a value needs those callers recompiled.
     */
    int code1 = 1;
    int code2 = 2;
    int code4 = 4;
    int code5 = 5;
    int code6 = 6;
    int code7 = 7;
    int code8 = 8;
    int code9 = 9;
    int code10 = 10;
    int code11 = 11;
    int code12 = 12;
    int code13 = 13;
    int code14 = 14;
    int code16 = 16;
    int code17 = 17;
    int code18 = 18;
    int code19 = 19;
    int code20 = 20;
    int code21 = 21;
    int code22 = 22;
    int code23 = 23;
    int code24 = 24;
    int code25 = 25;
    int code26 = 26;
    int code27 = 27;
    int code28 = 28;
    int code29 = 29;
    int code30 = 30;
    int code31 = 31;
    int code32 = 32;
    int code33 = 33;
    int code34 = 34;
    int code35 = 35;
    int code36 = 36;
    int code37 = 37;
    int code38 = 38;
    int code39 = 39;
    int code40 = 40;
    int code41 = 41;
    int code42 = 42;
    int code43 = 43;
    int code44 = 44;
    int code45 = 45;
    int code46 = 46;
    int code47 = 47;
    int code48 = 48;
    int code49 = 49;
    int code50 = 50;
    int code51 = 51;
    int code52 = 52;
    int code53 = 53;
    /**
     * code53 and codeAlt53 are both 53, so a switch cannot list both as case labels, and a
     * comparison cannot tell them apart.
     */
    int codeAlt53 = 53;
    int code54 = 54;
}
