/*
 * Shows a web page in a DialogFragment that fills the window with bottom gravity and hidden system
 * bars. The page sits under a header with back, close and refresh buttons and an optional title.
 * onCreateView reads the url, title, hide_title and aspect_ratio arguments, builds the Command
 * JavaScript bridge and the WebViewClient, sizes the content panel and applies immersive flags.
 * onViewCreated then registers with the EventBus and starts the load. While the dialog is
 * registered, events addressed by web view hashCode are passed into the page, and the page reports
 * its lifecycle through WebLoadFinishedEvent and WebClosedEvent. The close button, the left view,
 * and back on the first page all leave through dismissDialog.
 */
package tv.douyu.business.yearaward;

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
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmeto.api.h5.event.BizcomactEvent;
import com.evmeto.api.h5.event.WebLoadFinishedEvent;
import com.evmeto.lib.utils.DYWindowUtils;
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

public class LandH5Fragment extends DialogFragment implements View.OnClickListener {

    private ProgressWebView mWebView;
    private Context mContext;
    private String url;
    private boolean supportChangeWindow;
    private View leftView;
    private RelativeLayout contentView;
    private ImageView back;
    private ImageView close;
    private ImageView refresh;

    /**
     * Argument keys read in onCreateView; the arguments Bundle must be set before the dialog is
     * shown.
     */
    public static String SUPPORT_CHANGE = "supportChangeWindow";
    public static String URL = "url";
    public static String TITLE = "title";
    public static String HIDE_TITLE = "hide_title";

    public static String ASPECT_RATIO = "aspect_ratio";
    private TextView title;
    private String mTitle = "";
    /**
     * Public and read only in onCreateView, so it must be set before the dialog is shown to make
     * the page and panel transparent.
     */
    public boolean mIsTrans = false;

    private RelativeLayout mHeaderLayout;
    private boolean mHideTitle;

    private ProgressWebView.IjsHandler mJsHandler;
    private View errorView;
    /**
     * Kept so that onPageStarted can update the bridge's url on every navigation, including link
     * loads inside the page.
     */
    private DYJavaScriptInterface commandJsi;

    private DismissListener mDismissListener;

    /**
     * Fraction of the shorter screen side used as the content panel's width; 0 or less keeps the
     * width from the layout. onCreateView reads it from the ASPECT_RATIO argument, and a missing
     * key gives 0.0.
     */
    private double aspectRadio = 0.0;


    public LandH5Fragment() {
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.mDismissListener = dismissListener;
    }

    /**
     * Shows the dialog only when the context is a FragmentActivity that is neither finishing nor
     * destroyed and this fragment is not already added. Any exception from show, such as an
     * IllegalStateException thrown after the activity saved its state, is printed and swallowed,
     * so the caller gets no sign that nothing appeared.
     */
    public void showDialog(Context context, String tag) {
        if (context instanceof FragmentActivity && !((FragmentActivity) context).isFinishing() && (!((FragmentActivity) context).isDestroyed())) {
            FragmentActivity activity = (FragmentActivity) context;
            try {
                if (!this.isAdded()) {
                    // This is the framework FragmentManager, not the support one, because this
                    // class extends android.app.DialogFragment.
                    this.show(activity.getFragmentManager(), tag);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Fallback cleanup: onDestroyView normally has already destroyed and nulled mWebView, so the
     * null check prevents a second destroy.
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



    /**
     * The listener is notified first, even when there is no FragmentManager and no dismiss
     * happens. dismissAllowingStateLoss avoids the state-loss exception when this is called after
     * onSaveInstanceState.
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

    protected void hideImmersiveSystemUi() {
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null && window.getDecorView() != null) {
                // Hides the status and navigation bars and lays content out beneath them. From
                // KitKat the sticky immersive flag is added, so a swipe brings the bars back only
                // for a moment.
                int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        : View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN;

                // The flags are written only when they differ, so a call from the visibility
                // listener that finds the bars already hidden changes nothing.
                if (window.getDecorView().getSystemUiVisibility() != flag) {
                    window.getDecorView().setSystemUiVisibility(flag);
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fans_attack_rank_1, container, false);
        mWebView =  view.findViewById(R.id.rank_web_view);
        leftView = view.findViewById(R.id.left_view);
        contentView = view.findViewById(R.id.land_frag_right_view);
        errorView = view.findViewById(R.id.error_layout);
        mWebView.setBackgroundResource(R.drawable.bg_white_top_6);
        back = (ImageView) view.findViewById(R.id.back);
        close = (ImageView) view.findViewById(R.id.close);
        // Close starts hidden; onPageFinished shows it only once there is history to go back
        // through.
        close.setVisibility(View.GONE);
        refresh = (ImageView) view.findViewById(R.id.refresh);
        title = (TextView) view.findViewById(R.id.title);
        mHeaderLayout = view.findViewById(R.id.header);
        mContext = this.getActivity();
        supportChangeWindow = getArguments().getBoolean(SUPPORT_CHANGE);
        url = getArguments().getString(URL);
        mTitle = getArguments().getString(TITLE);
        mHideTitle = getArguments().getBoolean(HIDE_TITLE);
        // hide_title removes the whole header, buttons included, not just the title text.
        if (mHideTitle) {
            mHeaderLayout.setVisibility(View.GONE);
        }
        aspectRadio = getArguments().getDouble(ASPECT_RATIO);
        DYJavaScriptInterface dyJavaScriptInterface = commandJsi = getJavaScriptInterface();
        // getJavaScriptInterface returns null when the context is not an Activity.
        if (dyJavaScriptInterface != null) {
            dyJavaScriptInterface.setCurrentUrl(url);
        }
        mWebView.addJavascriptInterface(dyJavaScriptInterface, "Command");
        mWebView.setWebViewClient(getWebViewClient());
        mWebView.setBackgroundColor(0xffffffff);
        // The content panel is cleared as well as the WebView, so the dialog behind the page shows
        // through.
        if (mIsTrans) {
            mWebView.setBackgroundColor(Color.TRANSPARENT);
            mWebView.setBackgroundResource(0);
            contentView.setBackgroundColor(Color.TRANSPARENT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
        }

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        // Steps back through the page history first, and closes the dialog once the first page is
        // reached.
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
        // For a 1080x1920 screen and aspect_ratio 0.5, width = (int)(min(1080, 1920) * 0.5) = 540
        // px, which is the same in either orientation. The cast requires the panel's parent to be
        // a LinearLayout.
        if(aspectRadio>0){
            int width = (int)(Math.min(DYWindowUtils.getScreenWidth(),DYWindowUtils.getScreenHeight())*aspectRadio);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)contentView.getLayoutParams();
            lp.width = width;
            contentView.setLayoutParams(lp);
        }
        // When shown through show(), the dialog is created before the view is inflated, so
        // getDialog() already returns it here.
        Window window = getDialog().getWindow();
        if (window != null) {
            // Removing the decor padding and matching the parent in both directions makes the
            // window fill the screen, with bottom gravity anchoring the content.
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.BOTTOM);
            // Applies the flags again each time the system changes bar visibility, for example
            // after a swipe reveals the bars.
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
        // setStyle must come before super.onCreateDialog, because the Dialog is built from the
        // style and theme set here: no frame and the Half_H5_STYLE theme.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Half_H5_STYLE);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registering after the view exists means events arrive only once mWebView is set. The
        // isRegistered check avoids registering twice if the view is recreated.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mWebView.loadUrl(url);

        // Hides any error layout left from an earlier failure before the new load.
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the left view is handled, and it always closes through dismissDialog.
        int i = v.getId();
        if (i == R.id.left_view) {
            dismissDialog();
        }
    }

    public void setAspectRadio(double aspectRadio){
        this.aspectRadio = aspectRadio;
    }

    /**
     * Does nothing while mWebView is null, before onCreateView or after onDestroyView.
     */
    public void loadUrl(String url) {
        if (mWebView != null) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            // Posted before destroy, while mWebView still exists, so listeners receive the same
            // hashCode that addressed this page.
            EventBus.getDefault().post(new WebClosedEvent(mWebView.hashCode(), url));
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Returns null when mContext is not an Activity. Otherwise it returns a bridge with two
     * getters that page JavaScript can call and the handler from setJsHandler attached.
     */
    private DYJavaScriptInterface getJavaScriptInterface() {
        if (mContext instanceof Activity) {
            DYJavaScriptInterface dyJavaScriptInterface = new DYJavaScriptInterface((Activity) mContext, mWebView, mWebView.hashCode(), url) {


                @JavascriptInterface
                public long getUserEnterRoomTimestamp() {
                    SpHelper spHelper = new SpHelper();
                    // Returns 0 when no entry time was stored.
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
     * EventBus delivers this on the main thread. Only events whose webViewHashes include this web
     * view are passed into the page.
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
     * No hash filter: the content goes to every registered instance under the fixed pair
     * "Sttcoder" and "send".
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
                // client decides only when the util declines.
                boolean result = WebviewOverrideUrlUtil.shouldOverrideUrlLoading(view.getContext(), view, url);
                if (!result) {
                    result = super.shouldOverrideUrlLoading(view, url);
                }
                return result;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                MasterLog.g("sslerror", "" + error.getPrimaryError());
                // Every SSL error cancels the load; the primary error code is only logged.
                handler.cancel();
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
                    // Only main-document failures show the error layout; a failed subresource
                    // leaves the page visible.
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
                // Keeps the url the bridge reports in step with the page being loaded, not the url
                // the dialog was opened with.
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
                // Close appears once there is history: after following one link canGoBack is true,
                // so the user can leave directly instead of pressing back through each page.
                if (mWebView.canGoBack()) {
                    close.setVisibility(View.VISIBLE);
                } else {
                    close.setVisibility(View.GONE);
                }
                // Reports completion under the web view's hashCode, the id shared with
                // WebClosedEvent and the message filters.
                EventBus.getDefault().post(new WebLoadFinishedEvent(mWebView.hashCode(), url));
            }
        };
    }

    public void setJsHandler(ProgressWebView.IjsHandler jsHandler) {
        mJsHandler = jsHandler;
    }


    /**
     * Called from dismissDialog before the dialog is dismissed.
     */
    public interface DismissListener {
        void onDismiss();
    }
}
