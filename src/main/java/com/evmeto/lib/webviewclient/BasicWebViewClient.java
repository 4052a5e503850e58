package com.evmeto.lib.webviewclient;

import android.webkit.WebViewClient;

/**
 * Common base of the app's WebViewClients; page and error callbacks keep WebViewClient's
 * behaviour.
 */
public class BasicWebViewClient extends WebViewClient {
}
