package com.evmeto.lib.webviewclient;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;

/**
 * Common base of the app's WebViewClients; page and error callbacks keep WebViewClient's
 * behaviour. With no-cache on, every page it starts loads past the cache.
 */
public class BasicWebViewClient extends WebViewClient {

    private boolean noCache;

    public void enableNoCache() {
        noCache = true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (noCache) {
            view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        super.onPageStarted(view, url, favicon);
    }

    /**
     * Deletes the WebView's cache folders and its cookies.
     */
    public static void clearWebCache(Context context) {
        deleteAll(new File(context.getCacheDir(), "webviewCache"));
        deleteAll(new File(context.getCacheDir(), "WebView"));
        CookieManager.getInstance().removeAllCookies(null);
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }
}
