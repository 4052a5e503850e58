/*
 * Shows a full-width dialog anchored to the bottom of the screen that hosts a ProgressWebView,
 * with a header of back, close and refresh buttons and a title. onCreateView reads the arguments,
 * installs a JavaScript bridge under the name "Command" and a custom WebViewClient, and sets
 * immersive full-screen flags on the dialog window; onViewCreated then starts loading the URL.
 * While its view exists, the fragment listens on the default EventBus and forwards H5 messages to
 * its WebView, matched by the WebView's hashCode. onDestroyView posts WebClosedEvent and destroys
 * the WebView, so every later callback must check mWebView for null.
 */
package tv.douyu.business.yearaward;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmeto.api.h5.event.BizcomactEvent;
import com.evmeto.api.h5.event.WebLoadFinishedEvent;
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

/**
 * 横向填满屏幕的H5，暂只支持底部弹出，样式在fragment_fans_attack_rank_tp
 */

public class TpLandH5Fragment extends DialogFragment implements View.OnClickListener {
    /**
     * Keys of the arguments Bundle that onCreateView reads. A caller must set an arguments Bundle
     * before the dialog is shown, because getArguments() is used without a null check; a missing
     * key reads as false or null.
     */
    public static String SUPPORT_CHANGE = "supportChangeWindow";
    public static String URL = "url";
    public static String TITLE = "title";
    public static String HIDE_TITLE = "hide_title";


    /**
     * Found by id left_view; onClick dismisses the dialog when this view is tapped.
     */
    private View leftView;

    /**
     * Set to getActivity() in onCreateView before getJavaScriptInterface runs; the bridge is built
     * only when this is an Activity.
     */
    private Context mContext;
    /**
     * Null before onCreateView and after onDestroyView or onDetach; the event handlers and loadUrl
     * check for null and do nothing then.
     */
    private ProgressWebView mWebView;

    private RelativeLayout mHeaderLayout;
    private TextView title;
    /**
     * Hidden when the view is created; onPageFinished shows it only while the WebView has history,
     * because back then steps through pages instead of closing.
     */
    private ImageView close;
    private ImageView back;
    private ImageView refresh;
    private boolean supportChangeWindow;
    private String url;
    private String mTitle = "";
    private boolean mHideTitle;
    /**
     * Copied into the bridge when getJavaScriptInterface builds it, so it must be set through
     * setJsHandler before onCreateView runs.
     */
    private ProgressWebView.IjsHandler mJsHandler;
    // 页面出错view
    private View errorView;
    /**
     * Kept so onPageStarted can give the bridge the URL of each new navigation, not just the first
     * URL.
     */
    private DYJavaScriptInterface commandJsi;

    public TpLandH5Fragment() {
    }


    // 关闭监听
    private DismissListener mDismissListener;

    /**
     * Called only from dismissDialog, before the fragment is dismissed; a close that does not go
     * through dismissDialog does not reach it.
     */
    public interface DismissListener {
        void onDismiss();
    }

    /**
     * 设置关闭监听
     *
     * @param listener
     */
    public void setDismissListener(DismissListener listener) {
        mDismissListener = listener;
    }

    /**
     * Shows the dialog only when the context is a FragmentActivity that is neither finishing nor
     * destroyed, and only if the fragment is not already added; any other context does nothing. It
     * uses getFragmentManager because this is the platform DialogFragment. Exceptions from show
     * are printed and swallowed.
     */
    public void showDialog(Context context, String tag) {
        if (context instanceof FragmentActivity && !((FragmentActivity) context).isFinishing()
                && !((FragmentActivity) context).isDestroyed()) {
            FragmentActivity activity = (FragmentActivity) context;
            try {
                if (!isAdded()) {
                    show(activity.getFragmentManager(), tag);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters again and destroys the WebView only if onDestroyView has not already done so
        // and cleared the field.
        EventBus.getDefault().unregister(this);
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
    }

    /**
     * 设置沉浸式模式。
     */
    protected void hideImmersiveSystemUi() {
        // Without a dialog there is no window to style.
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window != null && window.getDecorView() != null) {
            final int uiOptions;
            // Below KitKat the sticky immersive flag is left out, so the bars stay hidden only
            // because the listener set in onCreateView re-applies these flags.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View
                        .SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View
                        .SYSTEM_UI_FLAG_FULLSCREEN;
            } else {
                uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View
                        .SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View
                        .SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
            // Skipping the call when the flags already match stops the visibility listener from
            // setting identical flags on every change.
            if (window.getDecorView().getSystemUiVisibility() != uiOptions) {
                window.getDecorView().setSystemUiVisibility(uiOptions);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so events reach the fragment only
        // while it has a view.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.fragment_fans_attack_rank_tp, container, false);
        mWebView = (ProgressWebView) view.findViewById(R.id.rank_web_view);
        leftView = view.findViewById(R.id.left_view);
        errorView = view.findViewById(R.id.error_layout);
        mWebView.setBackgroundResource(R.drawable.bg_white_top_6);
        back = (ImageView) view.findViewById(R.id.back);
        close = (ImageView) view.findViewById(R.id.close);
        close.setVisibility(View.GONE);
        refresh = (ImageView) view.findViewById(R.id.refresh);
        title = (TextView) view.findViewById(R.id.title);
        mHeaderLayout = (RelativeLayout) view.findViewById(R.id.header);
        mContext = getActivity();

        supportChangeWindow = getArguments().getBoolean(SUPPORT_CHANGE);
        url = getArguments().getString(URL);
        mTitle = getArguments().getString(TITLE);
        mHideTitle = getArguments().getBoolean(HIDE_TITLE);

        if (mHideTitle) {
            mHeaderLayout.setVisibility(View.GONE);
        }

        // Must come after mWebView and mContext are set, because getJavaScriptInterface reads
        // both.
        DYJavaScriptInterface javaScriptInterface = commandJsi = getJavaScriptInterface();
        if (javaScriptInterface != null) {
            javaScriptInterface.setCurrentUrl(url);
        }
        // Pages reach the bridge's @JavascriptInterface methods through the global name Command.
        mWebView.addJavascriptInterface(javaScriptInterface, "Command");
        mWebView.setWebViewClient(getWebViewClient());

        mWebView.setBackgroundColor(Color.WHITE);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        // Back moves through WebView history first and dismisses only when there is nothing left
        // to go back to.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    dismissDialog();
                }
            }
        });
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.reload();
            }
        });
        title.setText(mTitle);

        leftView.setOnClickListener(this);


        // getDialog() is not null here, because a shown DialogFragment builds its dialog in
        // onCreateDialog before onCreateView.
        Window window = getDialog().getWindow();
        if (window != null) {
            //去掉内边距,使宽度填满全屏
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            // MATCH_PARENT in both directions with bottom gravity gives the full-width sheet
            // anchored to the bottom.
            window.setGravity(Gravity.BOTTOM);
            //监听系统UI变化，重新设置沉浸式
            window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    hideImmersiveSystemUi();
                }
            });
            hideImmersiveSystemUi();
        }
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style must be set before super.onCreateDialog builds the dialog, or the theme and
        // no-frame style would not apply.
        setStyle(STYLE_NO_FRAME, R.style.Half_H5_STYLE);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts only after the view exists, and the error view is reset to hidden for the
        // new load.
        mWebView.loadUrl(url);
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_view) {
            dismissDialog();
        }
    }

    /**
     * Does nothing when called before onCreateView or after the WebView is destroyed.
     */
    public void loadUrl(String url) {
        if (mWebView != null) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            // Sends the same WebView hash used by the bridge and by WebLoadFinishedEvent, together
            // with the first URL, so listeners can match this page.
            EventBus.getDefault().post(new WebClosedEvent(mWebView.hashCode(), url));
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private DYJavaScriptInterface getJavaScriptInterface() {
        DYJavaScriptInterface dyjsi = null;
        if (mContext instanceof Activity) {
            // The WebView's hashCode serves as the bridge id, the same id that the event handlers
            // below filter on.
            dyjsi = new DYJavaScriptInterface((Activity) mContext, mWebView, mWebView.hashCode(), url) {
                @JavascriptInterface
                public long getUserEnterRoomTimestamp() {
                    SpHelper spHelper = new SpHelper();
                    long timestamp = spHelper.getLong("UserEnterRoomTimestamp", 0L);
                    MasterLog.g("--du--", "UserEnterRoomTimestamp:" + timestamp);
                    return timestamp;
                }

                @JavascriptInterface
                public long getCurrentServerTimestamp() {
                    // Returns DYNetTime.getServerTimeSeconds() unchanged after logging it.
                    long timestamp = DYNetTime.getServerTimeSeconds();
                    MasterLog.g("--du--", "CurrentServerTimestamp:" + timestamp);
                    return timestamp;
                }
            };
            dyjsi.setJsHandler(mJsHandler);
        }
        return dyjsi;
    }

    /**
     * Calls the listener first, then dismisses with dismissAllowingStateLoss, so dismissing after
     * the state is saved does not throw; it is skipped when there is no FragmentManager.
     */
    public void dismissDialog() {
        if (mDismissListener != null) {
            mDismissListener.onDismiss();
        }
        try {
            if (getFragmentManager() != null) {
                dismissAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs on the main thread. Each event carries the set of target WebView hashes and is passed
     * on only if this fragment's WebView is in that set. For example, JsFetchDataManager posts a
     * set holding only the requesting WebView's hash.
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
     * Unlike the handlers above there is no hash filter, so every registered instance forwards
     * event.content to its page as the function message "Sttcoder"/"send".
     */
    public void onEventMainThread(BizcomactEvent event) {
        if (mWebView != null) {
            mWebView.sendFuncMsgEvent(
                    new ProgressWebView.H5FuncMsgEvent("Sttcoder", "send")
                            .setFuncParam(event.content)
            );
        }
    }

    private WebViewClient getWebViewClient() {
        return new DYBaseWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url_) {
                // The shared URL handler decides first; the base client handles the URL only when
                // that handler returns false.
                boolean result = WebviewOverrideUrlUtil.shouldOverrideUrlLoading(view.getContext(), view, url_);
                return result ? result : super.shouldOverrideUrlLoading(view, url_);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Logs the primary SSL error code and cancels the load on any SSL error.
                MasterLog.g("sslerror", error.getPrimaryError() + "");
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // From M onward the request-based overload below handles errors, so this older
                // callback shows the error view only below M.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    // 只有在6.0 以下才有效
                    if (errorView != null) {
                        errorView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                super.onReceivedError(view, req, rerr);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Only main-frame failures show the error view; a failed image or script does
                    // not cover a page that loaded.
                    if (req.isForMainFrame()) {// 是否为主框架
                        if (errorView != null) {
                            errorView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Gives the bridge the URL of the page now loading and hides any error view left
                // from an earlier failure.
                if (commandJsi != null) {
                    commandJsi.setCurrentUrl(url);
                }
                if (errorView != null) {
                    errorView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                if (mWebView.canGoBack()) {
                    close.setVisibility(View.VISIBLE);
                } else {
                    close.setVisibility(View.GONE);
                }

                // Tells listeners which WebView, by hash, finished which URL.
                EventBus.getDefault().post(new WebLoadFinishedEvent(mWebView.hashCode(), url));
            }
        };
    }

    /**
     * Must be called before the view is created, since the handler is copied into the bridge only
     * then.
     */
    public void setJsHandler(ProgressWebView.IjsHandler jsHandler) {
        mJsHandler = jsHandler;
    }
}
