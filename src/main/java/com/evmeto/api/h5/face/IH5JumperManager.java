/*
 * Defines how callers open H5 pages and drive the web view behind them. The open methods differ by
 * container: in-app page, browser, half-height, popup or dialog web view. Flags choose title bar,
 * refresh button, progress bar, immersive full screen or game pad. The remaining methods control a
 * loaded page (reload, zoom, load a URL, send JSON to scripts, register a JS handler), report its
 * state, and take the host screen's lifecycle calls.
 */
package com.evmeto.api.h5.face;

import android.content.Context;

import com.evmeto.api.h5.event.WebJsReadyEvent;
import com.evmeto.api.h5.event.WebLoadFinishedEvent;

import java.util.HashMap;

import tv.douyu.lib.ui.webview.ProgressWebView;

public interface IH5JumperManager {


    /**
     * Receives page-side events: arbitrary objects, the script-ready event and the load-finished
     * event.
     */
    public interface OnJsSpotListener{

        void onJsSpotEvent(Object event);

        void onWebJsReady(WebJsReadyEvent event);

        void onWebLoadFinished(WebLoadFinishedEvent event);

    }


    /**
     * Every open method takes a Context plus the URL; variants add a title, display flags or a
     * parameter map.
     */
    void openH5Page(Context context, String url);

    void openH5PageWithTitle(Context context, String url, String title, boolean isShowTitleBar);

    void openH5PageWithTitleAndFlags(Context context, String url, String title, boolean isShowRefreshButton, boolean isShowProgressbar);

    void openH5PageWithParams(Context context, String url, HashMap<String, Object> params);

    void openH5PageFullScreen(Context context, String url, boolean isShowImmersiveStyle);

    void openH5PageWithOptions(Context context, String url, boolean isShowTitleBar, boolean isShowGamePad);

    void openBrowser(Context context, String url);

    void openBrowserWithTitle(Context context, String url, String title, boolean isShowTitleBar);

    void openBrowserWithFlags(Context context, String url, String title, boolean isShowRefreshButton, boolean isShowProgressbar);

    void openBrowserFullScreen(Context context, String url, boolean isShowImmersiveStyle);

    void openBrowserWithOptions(Context context, String url, boolean isShowTitleBar, boolean isShowGamePad);

    void openHalfWebView(Context context, String url, String title, boolean isShowProgressbar, boolean isShowGamePad);

    void openHalfWebViewWithOptions(Context context, String url, boolean isShowProgressbar, boolean isShowGamePad);

    void openPopupWebView(Context context, String url, boolean isShowProgressbar, boolean isShowGamePad);

    void openDialogWebView(Context context, String url, boolean isShowProgressbar, boolean isShowGamePad);

    void addJsSpotListener(OnJsSpotListener mListener);

    boolean isReady();

    void refresh();

    void reload();

    void setZoom(double zoom);

    void loadUrl(String url);

    void close();

    void notifyJs(String json);

    void registerJsHandler(ProgressWebView.IjsHandler jshandler);

    boolean isLoading();

    boolean canGoBack();

    void hide();

    /**
     * Counterparts of the host screen's resume, pause and destroy callbacks.
     */
    void onResume();

    void onPause();

    void onDestroy();

    void onH5FuncMsg(ProgressWebView.H5FuncMsgEvent event);
}
