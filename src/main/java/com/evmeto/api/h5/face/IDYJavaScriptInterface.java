/*
 * Extends the shared JS ability set with page-facing calls for closing, navigation, half-view
 * control, client data refresh and generic JSON dispatch, most marked with @JavascriptInterface. A
 * few methods carry no mark and instead let native code set the current URL, the JS handler and
 * the data refresh.
 */
package com.evmeto.api.h5.face;

import android.webkit.JavascriptInterface;

import tv.douyu.lib.ui.webview.ProgressWebView;

public interface IDYJavaScriptInterface extends IDYCommonJS {

    /**
     * Shared constant so callers agree on one bridge name.
     */
    String JS_CALLER_NAME = "DYJSCALLER";

    @JavascriptInterface
    void finish();

    @JavascriptInterface
    String getChannelId();

    @JavascriptInterface
    String getLongToken();

    @JavascriptInterface
    int getScreenWidth();

    @JavascriptInterface
    int getVersion();

    @JavascriptInterface
    void needRefreshClientData(String json);

    @JavascriptInterface
    void dismissHalfWebView();

    @JavascriptInterface
    void expandOrCollapseContentView(boolean isExpand);

    @JavascriptInterface
    void jsCallClient(String json);

    @JavascriptInterface
    void jsCallAndroidNative(String jsonParam, String getFuncName, String callback);

    @JavascriptInterface
    void onWebJavaScriptReady(String json);

    @JavascriptInterface
    void onWebLoadFinish();

    @JavascriptInterface
    void goBack();

    /**
     * Open third app.
     *
     * @param scheme 调起第三方app的协议
     * @param url    页面地址
     */
    @JavascriptInterface
    void openThirdApp(String scheme, String url);

    @JavascriptInterface
    void joinQQGroup(String json);

    String gotoWXmini(String json);

    @JavascriptInterface
    void goToWelcomeToPage(String url);

    /**
     * These three are set from native code rather than marked for page calls.
     */
    void startRefreshClientData(String jsonpFunc, boolean isShowProgress);

    void setCurrentUrl(String url);

    void setJsHandler(ProgressWebView.IjsHandler jsiHandler);
}
