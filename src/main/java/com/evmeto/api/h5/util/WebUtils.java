/*
 * Static helpers for WebViews: a whitelist check that matches a URL's host against a JSON host
 * list stored in preferences, plus two thin loadUrl wrappers. The whitelist check reads and parses
 * the stored list on every call.
 */
package com.evmeto.api.h5.util;

import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.evmeto.api.h5.model.DomainWhiteList;

import java.net.URL;

import tv.douyu.misc.helper.SpHelper;

public class WebUtils {

    /**
     * Loading a javascript: URL into a WebView runs the named page function.
     */
    public static final String RIGHT_BUTTON_CLICK_JS = "javascript:appRightButtonClick()";
    public static final String PROMOTE_PAY_BACK_JS = "javascript:appPromotePayBack()";


    /**
     * Preference key under which the whitelist JSON is stored.
     */
    public static final String DOMAIN_LIST_KEY = "h5_domain_list";

    public static void loadUrl(WebView webView, String url) {
        webView.loadUrl(url);
    }

    /**
     * @param url 判读当前url 是否在域名白名单中
     * @return
     */
    public static boolean isInDomainWhiteList(String url) {
        // Stays false unless a parsed list exists and contains the host, so any failure means not
        // whitelisted.
        boolean flag = false;
        try {
            String domainList = new SpHelper().getString(DOMAIN_LIST_KEY);
            DomainWhiteList domainWhiteList = JSON.parseObject(domainList, DomainWhiteList.class);
            if (domainWhiteList != null && domainWhiteList.domainList != null) {
                URL uri = new URL(url);
                String host = uri.getHost();
                flag = domainWhiteList.domainList.contains(host);
            }
        } catch (Exception e) {
            // A malformed URL or unparsable stored JSON lands here, and the method returns false.
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * mWebView 为 null 时不加载
     * @param mWebView
     * @param url
     */
    public static void loadUrlIfAttached(WebView mWebView, String url) {
        if (mWebView != null) {
            mWebView.loadUrl(url);
        }
    }

}
