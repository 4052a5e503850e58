/*
 * Opens H5 pages in one of several hosts: a PortraitH5Dialog, a FansAttackRankDialog, a
 * LandH5Fragment or TpLandH5Fragment shown as a dialog, a CeremonyFragment added over the activity
 * content, or an H5WebActivity. It records which pages it opened so it can pass their web events
 * on. Each open path adds the URL or tag to openedUrls, and the EventBus callbacks use that set to
 * filter ready, load and close events and to keep webReadyMap, which is keyed by web view hash.
 * Messages to pages go out as EventBus events that carry those hashes. setZoom, onPause and reload
 * set flags that only affect hosts opened later, and onResume unregisters from EventBus, after
 * which no callbacks arrive.
 */
package tv.douyu.business.businessframework.h5jumper;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.evmeto.api.h5.event.CloseHalfWebViewEvent;
import com.evmeto.api.h5.event.WebJsReadyEvent;
import com.evmeto.api.h5.event.WebLoadFinishedEvent;
import com.evmeto.api.h5.face.IH5JumperManager;
import com.evmeto.lib.utils.DYActivityUtils;
import com.evmeto.lib.utils.handler.DYIMagicHandler;
import com.evmeto.lib.utils.handler.DYMagicHandler;
import com.evmeto.lib.utils.handler.DYMagicHandlerFactory;
import com.evmeto.module.base.manager.DYActivityManager;
import com.orhanobut.logger.MasterLog;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;

import tv.douyu.business.yearaward.CeremonyFragment;
import tv.douyu.business.yearaward.LandH5Fragment;
import tv.douyu.business.yearaward.TpLandH5Fragment;
import tv.douyu.lib.ui.webview.ProgressWebView;
import tv.douyu.view.activity.webview.H5WebActivity;
import tv.douyu.view.dialog.FansAttackRankDialog;
import tv.douyu.view.dialog.PortraitH5Dialog;
import tv.douyu.view.eventbus.WebClosedEvent;

public class H5JumperManager implements IH5JumperManager, DYIMagicHandler {

    /**
     * Tags or URLs of pages this instance opened; the ready and load handlers ignore events whose
     * webCallerTag is not here, and a WebClosedEvent removes the entry.
     */
    private HashSet<String> openedUrls = new HashSet<>(0);

    /**
     * Maps a web view hash to whether its JS side is ready. Close events store false instead of
     * removing the entry, so keySet() used for broadcasts still includes closed views, while
     * canGoBack reads only the values.
     */
    private HashMap<Integer, Boolean> webReadyMap = new HashMap<>(0);

    private ProgressWebView.IjsHandler jsHandler = null;

    private IH5JumperManager.OnJsSpotListener spotListener = null;

    private FragmentManager fragmentManager;

    /**
     * Latest fragment host; opening another fragment overwrites this reference, so isReady only
     * acts on the most recent one and then sets it to null.
     */
    private Fragment currentFragment;

    /**
     * Latest dialog host; the dialog open paths dismiss a showing one before replacing it, so at
     * most one tracked dialog is shown.
     */
    private Dialog currentDialog;
    private boolean enabled = false;
    private double aspectRatio = 0d;
    private boolean removeOnHide = false;
    private boolean dialogFlag = false;
    private boolean transparent = false;
    /**
     * Static, so a value set by showH5PageWithType is shared by all instances and read when a
     * PortraitH5Dialog is built; the other two static entry points reset it to 0.
     */
    private static int jumpType = 0;

    private static WeakReference<Activity> activityRef = null;

    /**
     * Uses a fresh manager per call: fullPage true leads to a LandH5Fragment and false to a
     * PortraitH5Dialog, and !poster becomes that host's withTN flag.
     */
    public static void showH5Page(Context context, String url, String title, boolean poster, boolean fullPage) {
        jumpType = 0;
        new H5JumperManager().openBrowserWithFlags(context, url, title, !poster, fullPage);
    }

    public static void showH5PageWithType(Context context, String url, String title, int jumpType, boolean poster, boolean fullPage) {
        H5JumperManager.jumpType = jumpType;
        new H5JumperManager().openBrowserWithFlags(context, url, title, !poster, fullPage);
    }

    /**
     * jump2Web becomes fullScreen in openHalfWebView, so true shows a TpLandH5Fragment and false a
     * PortraitH5Dialog.
     */
    public static void showH5PageCustom(Context context, String tag, String url, boolean poster, boolean jump2Web) {
        jumpType = 0;
        new H5JumperManager().openHalfWebView(context, tag, url, !poster, jump2Web);
    }

    /**
     * The EventBus registration lasts until onResume, which H5JumperManagerCleaner.releaseActivity
     * calls for the managers it recorded.
     */
    public H5JumperManager() {
        EventBus.getDefault().register(this);
    }

    /**
     * removeOnHide decides whether isReady removes the fragment from its manager or only hides it.
     */
    public H5JumperManager(ProgressWebView.IjsHandler jsHandler, IH5JumperManager.OnJsSpotListener spotListener, boolean removeOnHide) {
        EventBus.getDefault().register(this);
        registerJsHandler(jsHandler);
        addJsSpotListener(spotListener);
        this.removeOnHide = removeOnHide;
    }

    public H5JumperManager(ProgressWebView.IjsHandler jsHandler, IH5JumperManager.OnJsSpotListener spotListener) {
        this(jsHandler, spotListener, false);
    }

    @Override
    public void openHalfWebView(Context mContext, String webCallerTag, String title, boolean withTN, boolean fullScreen) {
        // fullScreen true shows a TpLandH5Fragment; false shows a PortraitH5Dialog.
        if (fullScreen) {
            openBrowserWithTitle(mContext, webCallerTag, title, withTN);
        } else {
            openH5PageWithTitle(mContext, webCallerTag, title, withTN);
        }
    }

    @Override
    public void openHalfWebViewWithOptions(Context mContext, String url, boolean withTN, boolean fullScreen) {
        // fullScreen true adds a CeremonyFragment over the activity content; false shows a
        // FansAttackRankDialog through openBrowserFullScreen.
        if (fullScreen) {
            openH5PageFullScreen(mContext, url, withTN);
        } else {
            openBrowserFullScreen(mContext, url, withTN);
        }
    }

    @Override
    public void openPopupWebView(Context mContext, String url, boolean withTN, boolean fullScreen) {
        if (MasterLog.isEnabled()) {
            MasterLog.g("showH5Link", "url:" + url);
        }
        if (fullScreen) {
            openH5PageFullScreen(mContext, url, withTN);
            // This check follows openH5PageFullScreen so it reaches the CeremonyFragment just
            // added. If that method returned early, currentFragment may hold an older fragment of
            // another type, and the instanceof test skips it.
            if (currentFragment instanceof CeremonyFragment) {
                ((CeremonyFragment) currentFragment).setAutoBackClose(true);
            }
        } else {
            openBrowserFullScreen(mContext, url, withTN);
        }
    }

    @Override
    public void openBrowserWithOptions(Context mContext, String url, boolean withTN, boolean fullScreen) {
        if (MasterLog.isEnabled()) {
            MasterLog.g("showH5Link", "url:" + url);
        }
        if (fullScreen) {
            // Passes an empty title, hideTitle true and url as the URL to the landscape fragment.
            openH5PageWithTitleAndFlags(mContext, "", url, true, withTN);
        } else {
            openBrowserFullScreen(mContext, url, withTN);
        }
    }

    @Override
    public void openBrowserFullScreen(Context mContext, String url, boolean withTN) {
        // extraOption is always true on this path.
        openH5PageWithOptions(mContext, url, withTN, true);
    }

    /**
     * 带标题的竖屏H5
     *
     * @param mContext        展示Dilaog的Context
     * @param title{@link     String} 可携带参数
     * @param url
     * @param withTN          添加tn
     */
    @Override
    public void openH5PageWithTitle(final Context mContext, final String title, final String url, final boolean withTN) {

        if (mContext == null) {
            return;
        }
        // Registration happens before the finishing check, so a manager is recorded for the
        // activity even when nothing is shown.
        H5JumperManagerCleaner.getInstance().registerManager(mContext, this);

        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }
        // Dialog creation is posted to a handler bound to the top activity, so aspectRatio,
        // jsHandler and jumpType are read when the runnable runs, not at call time.
        DYMagicHandlerFactory.create(DYActivityManager.getInstance().getTopActivity(), this).post(new Runnable() {

            @Override
            public void run() {
                if (currentDialog != null && currentDialog.isShowing()) {
                    currentDialog.dismiss();
                }

                // Passes the static jumpType as it stands when the runnable executes, together
                // with the fixed value 1.
                currentDialog = new PortraitH5Dialog(mContext, title, url, jumpType, 1, withTN);
                ((PortraitH5Dialog) currentDialog).setAspectRatio(aspectRatio);
                // The URL is recorded only when the runnable runs, so ready or load events that
                // arrive before then are ignored.
                openedUrls.add(url);
                ((PortraitH5Dialog) currentDialog).setJsHandler(jsHandler);
                currentDialog.show();
            }
        });
    }

    /**
     * 横屏展示活动页面
     */
    @Override
    public void openH5PageWithTitleAndFlags(Context mContext, String title, String url, boolean hideTitle, boolean withTN) {

        if (mContext == null) {
            return;
        }
        H5JumperManagerCleaner.getInstance().registerManager(mContext, this);

        // Unlike the dialog paths this runs at once on the caller's thread and records the URL
        // before the fragment exists.
        openedUrls.add(url);
        currentFragment = new LandH5Fragment();
        ((LandH5Fragment) currentFragment).setJsHandler(jsHandler);
        ((LandH5Fragment) currentFragment).setDismissListener(new LandH5Fragment.DismissListener() {
            @Override
            public void onDismiss() {
                // Closing the fragment goes through hide, which also dismisses any tracked dialog.
                hide();
            }
        });
        ((LandH5Fragment) currentFragment).mIsTrans = transparent;
        Bundle bundle = new Bundle();
        bundle.putBoolean(LandH5Fragment.SUPPORT_CHANGE, withTN);
        bundle.putString(LandH5Fragment.URL, url);
        bundle.putString(LandH5Fragment.TITLE, title);
        bundle.putBoolean(LandH5Fragment.HIDE_TITLE, hideTitle);
        bundle.putDouble(LandH5Fragment.ASPECT_RATIO, aspectRatio);
        currentFragment.setArguments(bundle);
        ((LandH5Fragment) currentFragment).showDialog(DYActivityManager.getInstance().getTopActivity(), LandH5Fragment.class.getSimpleName());
    }

    /**
     * 用{@link FansAttackRankDialog} 承载的H5
     *
     * @param mContext        展示Dilaog的上下文
     * @param url
     * @param withTN          添加tn
     * @param extraOption
     */
    @Override
    public void openH5PageWithOptions(final Context mContext, final String url, final boolean withTN, final boolean extraOption) {

        if (mContext == null) {
            return;
        }
        H5JumperManagerCleaner.getInstance().registerManager(mContext, this);

        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }
        DYMagicHandler handler = DYMagicHandlerFactory.create(DYActivityManager.getInstance().getTopActivity(), this);
        // A null handler from the factory ends the call here, after the manager has already been
        // registered with the cleaner.
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (currentDialog != null && currentDialog.isShowing()) {
                    currentDialog.dismiss();
                }
                currentDialog = new FansAttackRankDialog(mContext, url, 1, withTN, extraOption);
                ((FansAttackRankDialog) currentDialog).setAspectRatio(aspectRatio);
                ((FansAttackRankDialog) currentDialog).transparentBackground = dialogFlag;
                openedUrls.add(url);
                ((FansAttackRankDialog) currentDialog).setJsHandler(jsHandler);
                currentDialog.show();
            }
        });
    }

    @Override
    public void openDialogWebView(Context mContext, String webCallerTag, boolean withTN, boolean fullScreen) {

        if (fullScreen) {
            // Stores the current jsHandler in the static map under the tag, so the launched
            // H5WebActivity can fetch it with getJsHandler; the entry stays until removeJsHandler.
            handlerMap.put(webCallerTag, jsHandler);
            H5WebActivity.startFullPage(mContext, "", webCallerTag, null, true, -1, true, fullScreen, true, false);
            openedUrls.add(webCallerTag);
        } else if (withTN) {
            // This branch runs only when fullScreen is false, so both calls here pass false as
            // their flag; withTN alone picks between CeremonyFragment and FansAttackRankDialog.
            openH5PageFullScreen(mContext, webCallerTag, fullScreen);
        } else {
            openBrowserFullScreen(mContext, webCallerTag, fullScreen);
        }
    }

    private void openH5ActivityWithMap(Context mContext, String url, HashMap<String, Object> map) {
        String title = null;
        // A null map or a non-String "title" throws, which is caught and printed; title then stays
        // null and is turned into "" below.
        try {
            title = (String) map.get("title");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (title == null) {
            title = "";
        }
        Intent intent = H5WebActivity.createPageIntent(mContext, title, url, null, true, -1, true, true, false, false);
        // The whole parameter map travels to the activity as the EXT_MAP extra.
        intent.putExtra("EXT_MAP", map);
        H5WebActivity.startIntent(mContext, intent);
    }

    @Override
    public void openBrowser(Context mContext, String webCallerTag) {
        // The handler is stored before the activity starts so it can be looked up under the same
        // tag.
        handlerMap.put(webCallerTag, jsHandler);
        openH5Page(mContext, webCallerTag);
        openedUrls.add(webCallerTag);
    }

    @Override
    public void openBrowserWithFlags(Context mContext, String webCallerTag, String title, boolean fullPage, boolean withTN) {
        // withTN picks the landscape or portrait host, and fullPage is passed on as that host's
        // withTN flag.
        if (withTN) {
            openH5PageWithTitleAndFlags(mContext, webCallerTag, title, false, fullPage);
        } else {
            openH5PageWithTitle(mContext, webCallerTag, title, fullPage);
        }
    }

    @Override
    public void openH5PageWithParams(Context mContext, String webCallerTag, HashMap<String, Object> paramsMap) {
        handlerMap.put(webCallerTag, jsHandler);
        openH5ActivityWithMap(mContext, webCallerTag, paramsMap);
        openedUrls.add(webCallerTag);
    }

    @Override
    public void openH5Page(Context mContext, String webCallerTag) {
        // Does not record the tag or store a handler; openBrowser does both around this call.
        H5WebActivity.startFullPage(mContext, "", webCallerTag, null, true, -1, true, true, true, false);
    }

    /**
     * 直接展示成web页面
     */
    @Override
    public void openH5PageFullScreen(Context mContext, String webCallerTag, boolean withTangram) {
        if (mContext == null) {
            return;
        }

        H5JumperManagerCleaner.getInstance().registerManager(mContext, this);

        Activity activity = DYActivityUtils.getActivity(mContext);
        // The fragment manager is cached from the first activity that reaches here. Later calls
        // reuse it even for a different context and skip the finishing checks.
        if (fragmentManager == null) {
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            fragmentManager = activity.getFragmentManager();
        }

        if (fragmentManager == null) {
            return;
        }
        // The tag is recorded before the fragment is committed.
        openedUrls.add(webCallerTag);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        currentFragment = new CeremonyFragment();
        ((CeremonyFragment) currentFragment).setDismissListener(new CeremonyFragment.DismissListener() {
            @Override
            public void onDismiss() {
                hide();
            }
        });
        ((CeremonyFragment) currentFragment).setJsHandler(jsHandler);
        ((CeremonyFragment) currentFragment).setTransparent(transparent);

        Bundle bundle = new Bundle();
        bundle.putBoolean(CeremonyFragment.SUPPORTCHANRE, withTangram);
        bundle.putString(CeremonyFragment.URL, webCallerTag);

        currentFragment.setArguments(bundle);
        // Adding to android.R.id.content overlays the fragment on the whole activity content.
        fragmentTransaction.add(android.R.id.content, currentFragment);
        fragmentTransaction.commit();

    }

    /**
     * Shared by all instances and keyed by caller tag; a second put with the same tag replaces the
     * earlier handler.
     */
    private static HashMap<String, ProgressWebView.IjsHandler> handlerMap = new HashMap<>();

    public static ProgressWebView.IjsHandler getJsHandler(String webCallerTag) {
        return handlerMap.get(webCallerTag);
    }

    public static void removeJsHandler(String callerTag) {
        handlerMap.remove(callerTag);
    }

    @Override
    public boolean isReady() {
        // Closes rather than queries: when a visible fragment was added through the cached manager
        // (only openH5PageFullScreen sets it), the fragment is removed or hidden per removeOnHide,
        // the reference is cleared, and true is returned.
        if (fragmentManager != null && currentFragment != null && currentFragment.isVisible()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (removeOnHide) {
                transaction.remove(currentFragment);
            } else {
                transaction.hide(currentFragment);
            }

            // commitAllowingStateLoss lets this run after the activity has saved its state.
            transaction.commitAllowingStateLoss();
            currentFragment = null;
            return true;
        } else if (currentFragment != null && currentFragment.isVisible() && currentFragment instanceof LandH5Fragment) {
            try {
                if (currentFragment.getFragmentManager() != null) {
                    ((LandH5Fragment) currentFragment).dismissAllowingStateLoss();
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    @Override
    public void close() {
        // Closes the tracked fragment first, then the tracked dialog.
        isReady();
        refresh();
    }

    @Override
    public void onDestroy() {
        // Only LandH5Fragment is dismissed here; other fragment hosts and the dialog are left
        // alone.
        if (currentFragment instanceof LandH5Fragment) {
            ((LandH5Fragment) currentFragment).dismissDialog();
        }
    }

    @Override
    public void refresh() {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
    }

    @Override
    public void hide() {
        // Dialog dismissal and fragment transactions run on the main thread; calls from other
        // threads are posted to a handler for the top activity.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            refresh();
            isReady();
        } else {
            DYMagicHandlerFactory.create(DYActivityManager.getInstance().getTopActivity(), this).post(new Runnable() {
                @Override
                public void run() {
                    refresh();
                    isReady();
                }
            });
        }
    }

    @Override
    public void registerJsHandler(ProgressWebView.IjsHandler jsHandler) {
        this.jsHandler = jsHandler;
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(WebJsReadyEvent webJsReadyEvent) {
        if (webJsReadyEvent == null) {
            return;
        }
        if (MasterLog.isEnabled()) {
            MasterLog.g("H5Msg", "H5JumperMgr@" + hashCode() + " webJsReadyEvent: " + webJsReadyEvent);
        }
        // A web view's hash is marked ready only for pages this manager opened, and only then is
        // the spotListener told.
        if (openedUrls.contains(webJsReadyEvent.webCallerTag)) {
            webReadyMap.put(webJsReadyEvent.webViewHash, true);

            if (spotListener != null) {
                spotListener.onWebJsReady(webJsReadyEvent);
            }
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(WebLoadFinishedEvent webLoadFinishedEvent) {
        if (webLoadFinishedEvent == null) {
            return;
        }
        if (openedUrls.contains(webLoadFinishedEvent.webCallerTag)) {
            if (spotListener != null) {
                spotListener.onWebLoadFinished(webLoadFinishedEvent);
            }
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(WebClosedEvent webClosedEvent) {
        // Not filtered by openedUrls, so a close event for any page adds a false entry for its
        // hash, even one this manager never opened.
        openedUrls.remove(webClosedEvent.webCallerTag);
        webReadyMap.put(webClosedEvent.webViewHash, false);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(CloseHalfWebViewEvent event) {
        hide();
    }

    @Override
    public void loadUrl(String url) {
        if (MasterLog.isEnabled()) {
            MasterLog.g("H5Msg", "c_Msg: " + url);
        }
        // Sent to every hash in webReadyMap, including ones marked false after a close.
        EventBus.getDefault().post(new ProgressWebView.H5MsgEvent(webReadyMap.keySet(), url));
    }

    @Override
    public void notifyJs(String msg) {
        if (MasterLog.isEnabled()) {
            MasterLog.g("H5Msg", "c_Msg: " + msg);
        }
        // The message is inserted as-is into a JSON string, so "abc" gives {"sttPart":"abc"}.
        onH5FuncMsg(new ProgressWebView.H5FuncMsgEvent("Sttcoder", "send").setFuncParam("{\"sttPart\":\"" + msg + "\"}"));
    }

    @Override
    public void onH5FuncMsg(ProgressWebView.H5FuncMsgEvent msgEvent) {
        // Targets every web view hash currently held in webReadyMap.
        msgEvent.setWebViewHashes(webReadyMap.keySet());
        EventBus.getDefault().post(msgEvent);
    }

    @Override
    public void addJsSpotListener(IH5JumperManager.OnJsSpotListener listener) {
        spotListener = listener;
    }

    @Override
    public boolean isLoading() {
        // True while either the tracked dialog is showing or the tracked fragment is visible.
        return (currentDialog != null && currentDialog.isShowing()) || (currentFragment != null && currentFragment.isVisible());
    }

    @Override
    public boolean canGoBack() {
        // True as soon as any recorded web view is marked ready; an empty map gives false.
        for (boolean signal : webReadyMap.values()) {
            if (signal) {
                if (MasterLog.isEnabled()) {
                    MasterLog.g("H5Msg", "isWebOn: true");
                }
                return true;
            }
        }
        if (MasterLog.isEnabled()) {
            MasterLog.g("H5Msg", "isWebOn: false");
        }
        return false;
    }

    private boolean disposed = false;

    @Override
    public void onResume() {
        // Runs only once. After it, this instance gets no EventBus callbacks and later calls do
        // nothing.
        if (!disposed) {
            disposed = true;
            EventBus.getDefault().unregister(this);
        }
    }

    public static void setCurrentActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void setZoom(double aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    @Override
    public void onPause() {
        // Only affects FansAttackRankDialogs created after this call.
        dialogFlag = true;
    }

    @Override
    public void reload() {
        transparent = true;
    }

    @Override
    public void openBrowserWithTitle(Context mContext, String title, String url, boolean withTN) {
        if (mContext == null) {
            return;
        }
        // Unlike the other fragment paths, this shows the fragment on mContext and does not pass
        // aspectRatio or transparent.
        H5JumperManagerCleaner.getInstance().registerManager(mContext, this);

        openedUrls.add(url);
        currentFragment = new TpLandH5Fragment();
        ((TpLandH5Fragment) currentFragment).setJsHandler(jsHandler);
        ((TpLandH5Fragment) currentFragment).setDismissListener(new TpLandH5Fragment.DismissListener() {
            @Override
            public void onDismiss() {
                // Fragment dismissal goes through hide, as with the other fragment hosts.
                hide();
            }
        });
        Bundle bundle = new Bundle();
        bundle.putBoolean(TpLandH5Fragment.SUPPORT_CHANGE, withTN);
        bundle.putString(TpLandH5Fragment.URL, url);
        bundle.putString(TpLandH5Fragment.TITLE, title);
        currentFragment.setArguments(bundle);
        ((TpLandH5Fragment) currentFragment).showDialog(mContext, TpLandH5Fragment.class.getSimpleName());
    }
}
