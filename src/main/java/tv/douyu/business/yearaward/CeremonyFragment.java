/*
 * Shows a web page inside a plain Fragment. onCreateView reads the url and supportChangeWindow
 * arguments, attaches a JavaScript bridge named Command and a custom WebViewClient, and
 * onViewCreated registers with the EventBus and starts the load. While the fragment is registered,
 * EventBus messages that list this web view's hashCode are passed into the page, and every
 * BizcomactEvent is passed in without that check. Tapping the left view hands closing to the
 * DismissListener when one is set and otherwise hides the fragment; a configuration change that
 * leaves landscape also hides it. setTransparent and setJsHandler store values that onCreateView
 * reads, so callers must use them before the view is created.
 */
package tv.douyu.business.yearaward;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evmeto.api.h5.event.BizcomactEvent;
import com.evmeto.api.h5.event.WebLoadFinishedEvent;
import com.evmeto.api.h5.util.SslErrorDialogHelper;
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

public class CeremonyFragment extends Fragment implements View.OnClickListener {
    ProgressWebView mWebView;
    Context mContext;
    boolean supportChangeWindow;
    String url;
    /**
     * Bundle keys that onCreateView reads through getArguments(), so arguments must be supplied
     * with setArguments before the fragment's view is created.
     */
    public static String SUPPORTCHANRE = "supportChangeWindow";
    public static String URL = "url";
    View leftView;
    private View errorView;
    private ProgressWebView.IjsHandler mJsHandler;
    private SslErrorDialogHelper mSslErrorDialogHelper;
    private boolean ignoreBackKey = true;
    private CeremonyFragment.DismissListener mDismissListener;
    /**
     * Read only in onCreateView, so a change made with setTransparent after the view exists does
     * not alter the background.
     */
    private boolean isTransparent = false;

    public CeremonyFragment() {
    }

    /**
     * Stores the inverse: passing true, meaning the back key should close, sets ignoreBackKey to
     * false.
     */
    public void setAutoBackClose(boolean autoBackClose) {
        this.ignoreBackKey = !autoBackClose;
    }

    public void setDismissListener(CeremonyFragment.DismissListener dismissListener) {
        this.mDismissListener = dismissListener;
    }

    /**
     * Unregisters and tears down the web view as a fallback. onDestroyView normally does both
     * first and nulls mWebView, so the null check keeps the WebView from being destroyed twice.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);

        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fans_attack_rank, container, false);

        mWebView =  view.findViewById(R.id.rank_web_view);
        leftView = view.findViewById(R.id.left_view);
        errorView = view.findViewById(R.id.error_layout);
        mWebView.setBackgroundResource(R.drawable.bg_white_top_6);
        // The host activity is kept because getJavaScriptInterface builds the bridge only when
        // this context is an Activity.
        mContext = this.getActivity();
        supportChangeWindow = getArguments().getBoolean(SUPPORTCHANRE);
        url = getArguments().getString(URL);
        // The bridge is built only after mWebView and url are set, because its constructor takes
        // the web view, its hashCode and the url.
        DYJavaScriptInterface dyJavaScriptInterface = getJavaScriptInterface();
        dyJavaScriptInterface.setCurrentUrl(url);
        // Page scripts reach the bridge as the global object Command; only its
        // @JavascriptInterface methods can be called from JavaScript.
        mWebView.addJavascriptInterface(dyJavaScriptInterface, "Command");
        mWebView.setWebViewClient(getWebViewClient());
        mWebView.setBackgroundColor(0xffffffff);
        // Transparent mode clears both the background color and the drawable, so neither the white
        // fill nor the rounded resource shows behind the page.
        if (isTransparent) {
            mWebView.setBackgroundColor(Color.TRANSPARENT);
            mWebView.setBackgroundResource(0);
        }
        // Per-WebView third-party cookie control exists only from Lollipop (API 21), so older
        // versions skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
        }
        leftView.setOnClickListener(this);
        // Used later by onReceivedSslError, which hands each SSL error to this helper.
        mSslErrorDialogHelper = new SslErrorDialogHelper();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Guarded so that a recreated view does not register the same fragment with the EventBus a
        // second time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mWebView.loadUrl(url);
        // Any error layout left from an earlier failure is hidden when a new load starts.
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }


    /**
     * Only the left view is handled. With no listener the fragment is hidden rather than removed,
     * so its web view stays alive until onDestroyView.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.left_view) {
            if (mDismissListener != null) {
                mDismissListener.onDismiss();
            } else {
                hideFragment(CeremonyFragment.this);
            }

        }
    }


    /**
     * Does nothing while mWebView is null, that is, before onCreateView or after onDestroyView.
     * The url field is not updated, so the bridge's getCurrentUrl still returns the argument url.
     */
    public void loadUrl(String url) {
        if (mWebView != null) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onDestroyView() {
        mDismissListener = null;
        if (mWebView != null) {
            // WebClosedEvent carries the same hashCode used to address this web view in the
            // message filters, so it is posted before the WebView is destroyed and nulled.
            EventBus.getDefault().post(new WebClosedEvent(mWebView.hashCode(), url));
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Hides the fragment instead of removing it. commitAllowingStateLoss lets this run after the
     * activity has saved its state without throwing, but such a hide can be lost if that state is
     * later restored.
     */
    protected void hideFragment(Fragment fragment) {
        if (fragment == null || getFragmentManager() == null) {
            return;
        }

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.hide(fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Returns null when mContext is not an Activity. The anonymous subclass reports the fragment's
     * current url field as the page url and adds two getters that page JavaScript can call.
     */
    private DYJavaScriptInterface getJavaScriptInterface() {
        if (mContext instanceof Activity) {
            DYJavaScriptInterface dyJavaScriptInterface = new DYJavaScriptInterface((Activity) mContext, mWebView, mWebView.hashCode(), url) {
                @Override
                public String getCurrentUrl() {
                    return CeremonyFragment.this.url;
                }

                @JavascriptInterface
                public long getUserEnterRoomTimestamp() {
                    SpHelper spHelper = new SpHelper();
                    // Returns the stored time, or 0 when none was ever saved.
                    long timestamp = spHelper.getLong("UserEnterRoomTimestamp", 0L);
                    MasterLog.g("--du--", "UserEnterRoomTimestamp:" + timestamp);
                    return timestamp;
                }

                @JavascriptInterface
                public long getCurrentServerTimestamp() {

                    long timestamp = DYNetTime.getServerTimeSeconds();
                    MasterLog.g("--du--", "CurrentServerTimestamp:" + timestamp);
                    return timestamp;
                }
            };
            dyJavaScriptInterface.setJsHandler(mJsHandler);
            return dyJavaScriptInterface;
        }
        return null;
    }

    /**
     * EventBus calls this on the main thread. Each event lists the hashCodes of its target web
     * views, and only an event that lists this one is passed into the page.
     */
    public void onEventMainThread(ProgressWebView.H5MsgEvent event) {
        if (mWebView != null) {
            if (event.webViewHashes.contains(mWebView.hashCode())) {
                mWebView.sendH5MsgEvent(event);
            }
        }
    }

    public void onEventMainThread(ProgressWebView.H5FuncMsgEvent event) {
        if (mWebView != null) {
            if (event.getWebViewHashes().contains(mWebView.hashCode())) {
                mWebView.sendFuncMsgEvent(event);
            }
        }
    }

    /**
     * Unlike the two handlers above, this one has no hash filter: every registered instance passes
     * the event content to the page under the fixed pair "Sttcoder" and "send".
     */
    public void onEventMainThread(BizcomactEvent event) {
        if (mWebView != null) {
            ProgressWebView.H5FuncMsgEvent funcMsgEvent = new ProgressWebView.H5FuncMsgEvent("Sttcoder", "send")
                    .setFuncParam(event.content);
            mWebView.sendFuncMsgEvent(funcMsgEvent);
        }
    }

    private WebViewClient getWebViewClient() {
        return new DYBaseWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // WebviewOverrideUrlUtil gets the first claim on each navigation, and the base
                // client is asked only when the util declines. A true result stops the WebView
                // from loading the url itself.
                boolean result = WebviewOverrideUrlUtil.shouldOverrideUrlLoading(view.getContext(), view, url);
                if (!result) {
                    result = super.shouldOverrideUrlLoading(view, url);
                }
                return result;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                MasterLog.g("sslerror", "" + error.getPrimaryError());
                // The handler is passed on, so the helper decides whether loading continues after
                // the SSL error.
                mSslErrorDialogHelper.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    // 只有在低于6.0的时候调onReceivedError方法，此情况不会回调onReceivedHttpError方法
                    if (errorView != null) {
                        errorView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Only failures of the main document show the error layout, so a broken image
                    // or script inside a page that did load does not cover it.
                    if (request.isForMainFrame()) {
                        if (errorView != null) {
                            errorView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each new load hides the error layout; an error callback can show it again for
                // that same load.
                if (errorView != null) {
                    errorView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Reports completion under the web view's hashCode, the same id used in
                // WebClosedEvent.
                EventBus.getDefault().post(new WebLoadFinishedEvent(mWebView.hashCode(), url));
            }
        };
    }

    public void setJsHandler(ProgressWebView.IjsHandler jsHandler) {
        mJsHandler = jsHandler;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Any new orientation other than landscape hides the fragment, for example portrait. A
        // change that stays in landscape leaves it visible.
        if (newConfig != null && newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            hideFragment(this);
        }
        super.onConfigurationChanged(newConfig);
    }

    public void setTransparent(boolean transparent) {
        isTransparent = transparent;
    }

    /**
     * Lets the host replace the default hide that runs when the left view is tapped.
     */
    public interface DismissListener {
        void onDismiss();
    }
}
