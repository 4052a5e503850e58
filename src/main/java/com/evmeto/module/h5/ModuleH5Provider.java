/*
 * Opens in-app web pages and builds their URLs for other modules. Most methods pass a request to a
 * static opener on H5WebActivity, pick a WebPageType by integer id, or have MH5APIHelper add query
 * parameters to a URL. Robot customer-service links take a separate path. Their URLs wrap a JSON
 * parameter segment in start and end markers, and a dedicated H5JumperManager opens the real URL,
 * sends the parameters to the page once its script is ready, and stores the parameters the page
 * sends back in DYKV. Jumper managers come from the factory methods, which make a new one on each
 * call, or from openBrowser, which makes one lazily and reuses it. Methods that act on the current
 * web page do something only when the Context is an AbstractDYWebActivity.
 */
package com.evmeto.module.h5;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.evmeto.api.h5.IModuleH5Provider;
import com.evmeto.api.h5.event.WebJsReadyEvent;
import com.evmeto.api.h5.event.WebLoadFinishedEvent;
import com.evmeto.api.h5.face.IDYJavaScriptInterface;
import com.evmeto.api.h5.face.IH5JumperManager;
import com.evmeto.api.h5.face.IncentiveAdListener;
import com.evmeto.api.h5.model.H5SdkNetParameterBean;
import com.evmeto.api.share.IModuleShareProvider;
import com.evmeto.lib.dyrouter.annotation.Route;
import com.evmeto.lib.dyrouter.api.DYRouter;
import com.evmeto.lib.utils.DYKV;
import com.evmeto.lib.utils.DYWindowUtils;
import com.evmeto.module.h5.net.MH5APIHelper;
import com.evmeto.module.h5.utils.MH5Config;
import com.evmeto.module.h5.utils.MH5SwitchUtil;
import com.evmeto.sdk.net.bean.SdkNetParameterBean;
import com.orhanobut.logger.MasterLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import tv.douyu.base.DYJavaScriptInterface;
import tv.douyu.business.businessframework.h5jumper.H5JumperManager;
import tv.douyu.business.businessframework.h5jumper.H5JumperManagerCleaner;
import tv.douyu.lib.ui.webview.ProgressWebView;
import tv.douyu.misc.util.WebPageType;
import tv.douyu.model.bean.JsSaveImgBean;
import tv.douyu.utils.WebviewOverrideUrlUtil;
import tv.douyu.view.activity.webview.AbstractDYWebActivity;
import tv.douyu.view.activity.webview.H5WebActivity;

/**
 * The Route annotation marks this class for the router, which hands out module providers by
 * interface, as openWithParams does when it asks for the share provider.
 */
@Route
public class ModuleH5Provider implements IModuleH5Provider {

    /**
     * Created on the first openBrowser call and reused by every later openBrowser call on this
     * instance. No other method reads it, and getJumperManager returns a new manager each time
     * instead of this one.
     */
    private H5JumperManager jumperManager;

    @Override
    public String buildUrlWithFlag(String path, boolean betweenType) {
        return MH5APIHelper.getWelcomeUrl(path, betweenType);
    }

    @Override
    public String buildUrlWithMap(String url, boolean betweenType, Map<String, String> params) {
        // Each map entry becomes one key/value bean, in the map's iteration order. A null map
        // gives an empty list, not null, so the helper always receives a list. For example, {a=1,
        // b=2} becomes two beans, a=1 and b=2.
        List<SdkNetParameterBean> paramsList = new ArrayList<>();
        if (params != null) {
            Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                final Map.Entry<String, String> entry = iterator.next();
                final String key = entry.getKey();
                final String value = entry.getValue();
                paramsList.add(new SdkNetParameterBean(key, value));
            }
        }
        return MH5APIHelper.getWelcomeUrlWithList(url, betweenType, paramsList);
    }

    @Override
    public void openUrlWithParams(Context context, String title, String extra, String url) {

    }

    @Override
    public void openUrlWithTitleType(Context context, String title, String type, int color) {
        H5WebActivity.openPageWithColor(context, title, type, color);
    }

    @Override
    public void openUrlWithOptions(
            Context context,
            String title,
            String url,
            boolean showProgress,
            int clickPos,
            boolean loadTransparent,
            boolean topPadding,
            boolean showTitlePadding,
            boolean returnVisible) {
        // Passes each option through unchanged, with null in the slot after the URL.
        H5WebActivity.startFullPage(context, title, url, null, showProgress, clickPos, loadTransparent, topPadding, showTitlePadding, returnVisible);
    }

    @Override
    public void openH5(Context context) {
    }

    @Override
    public void openUrlWithTitle(Context context, String title, String url) {

    }

    @Override
    public void openUrl(Context context, String url) {

    }

    @Override
    public void openUrlWithBool(Context context, String url, boolean flag) {

    }

    @Override
    public void openWithObject(Context context, Object params) {

    }

    @Override
    public void openUrlWithExtras(Context context, String url, String extra, String extraValue) {

    }

    @Override
    public void openUrlWithAllParams(Context context, String first, String second, String third, String fourth, String fifth, boolean flag) {

    }

    @Override
    public void openHome(Context context) {
        H5WebActivity.openTypedPage(context, WebPageType.COVER_REVIEW_CRITERIA);
    }

    @Override
    public void onActivityStart(Activity activity) {
        H5WebActivity.openTypedPageWithFlags(activity, WebPageType.ANCHOR_ACTIVITIES, true, true);
    }

    @Override
    public void openDnsHelper(Context context) {
        H5WebActivity.openTypedPage(context, WebPageType.DNS_HELPER);
    }

    @Override
    public void onActivityResume(Activity activity) {
        H5WebActivity.openTypedPage(activity, WebPageType.CDKEY_EXCHANGE_CENTER);
    }

    @Override
    public void onActivityPause(Activity activity) {
        H5WebActivity.openPageAutoTitle(activity, activity.getString(R.string.help_center), WebPageType.HELP_CENTER.getUrl(), true);
    }

    @Override
    public void onActivityDestroy(Activity activity) {
        H5WebActivity.openTypedPage(activity, WebPageType.FANS_SYMBOL);
    }

    @Override
    public void onActivityStop(Activity activity) {
        H5WebActivity.openTypedPage(activity, WebPageType.LOOKBACK);
    }

    @Override
    public void onActivityCreate(Activity activity) {
        H5WebActivity.openTypedPage(activity, WebPageType.CHECK_IN);
    }

    @Override
    public void openCompanion(Context context) {
        H5WebActivity.openPageWithTitle(context, WebPageType.LOTTERY_HISTORY.getTitle(), WebPageType.LOTTERY_HISTORY.getUrl());
    }

    @Override
    public void openBadgeDetail(Context context) {
        H5WebActivity.openTypedPage(context, WebPageType.BADGE_DETAIL);
    }

    @Override
    public void openTitledUrl(Context context, String title, String url) {

    }

    @Override
    public void openTitledPage(Context context, String title, String url) {

    }

    @Override
    public String getUrl() {
        return WebPageType.getUrl(WebPageType.AUDIO_SPY_GAME_RULE);
    }

    /**
     * Only ids 8, 9 and 10 are mapped. Any other id returns the empty string, never null.
     */
    @Override
    public String getUrlById(int id) {
        String path = "";
        switch (id) {
            case 8:
                path = WebPageType.JOIN_UNION.getTitle();
                break;
            case 9:
                path = WebPageType.GIFT_RANK.getTitle();
                break;
            case 10:
                path = WebPageType.LOTTERY_USER_ADDRESS.getTitle();
                break;
        }
        return path;
    }

    @Override
    public void openDnsHelperPage(Context context) {
        H5WebActivity.openTypedPage(context, WebPageType.DNS_HELPER);
    }

    @Override
    public void openUrlWithExtraParams(Context context, String first, String second, String third) {

    }

    @Override
    public void openAnchorVideoHelp(Context context) {
        H5WebActivity.openTypedPageWithFlag(context, WebPageType.ANCHOR_VIDEO_HELP, true);
    }

    @Override
    public void openWithMap(Context context, Map map) {
        H5WebActivity.openPageFromMap(context, map);
    }

    @Override
    public void openWebPage(Context context, String url) {
        H5WebActivity.openPage(context, url);
    }

    @Override
    public void openWebPageWithFlag(Context context, String url, boolean flag) {
        H5WebActivity.openPageWithFlag(context, url, flag);
    }

    @Override
    public void openWebPageWithTitle(Context context, String title, String url) {
        H5WebActivity.openPageWithTitle(context, title, url);
    }

    @Override
    public void openNobleRecommendRecords(Context context) {
        H5WebActivity.openTypedPageWithFlag(context, WebPageType.NOBLE_RECOMMEND_RECORDS, true);
    }

    @Override
    public void openMyLevel(Context context) {
        H5WebActivity.openTypedPage(context, WebPageType.MY_LEVEL);
    }

    @Override
    public IDYJavaScriptInterface getJsInterface(Activity activity, ProgressWebView progressWebView) {
        // Each call builds a new interface object bound to the given activity and web view.
        // Nothing is cached, so the caller owns the result.
        return new DYJavaScriptInterface(activity, progressWebView);
    }

    @Override
    public IDYJavaScriptInterface getJsInterfaceWithArgs(Activity activity, ProgressWebView progressWebView, int floatingTmpSave, String replay) {
        return new DYJavaScriptInterface(activity, progressWebView, floatingTmpSave, replay);
    }

    @Override
    public void openWangkaActivate(Context context) {
        H5WebActivity.openTypedPage(context, WebPageType.WANGKA_ACTIVATE);
    }

    @Override
    public void openUrlWithFlag(Context context, String title, String url, boolean flag) {
        // The null check keeps startsWith from throwing, so a null URL goes to the plain opener.
        // Only URLs that start with the robot start marker take the customer-service path, which
        // expects that marker format.
        if (url != null && url.startsWith(robotServiceTypeStart)) {
            startRobotService(context, url, title);
        } else {
            H5WebActivity.openPageAutoTitle(context, title, url, flag);
        }
    }

    @Override
    public void openUrlWithFlags(Context context, String title, String url, boolean idx, boolean showTitleBar) {
        H5WebActivity.startFullPageWithRefresh(context, title, url, null, idx, -1, true, true, showTitleBar, false, false);
    }

    @Override
    public void startRobotService(final Context context, String url, String title) {
        MasterLog.f("startRobotService:", "URL!!!:" + url);
        // Format: <start marker><JSON params><end marker><real url>
        final String realUrl = url.substring(url.indexOf(robotServiceTypeEnd) + robotServiceTypeEnd.length());
        // The parameters are the text between the start marker and the first end marker, and
        // realUrl is everything after the end marker. Example: start marker (22 characters) + "{}"
        // + end marker (26 characters) + "page.html". The end marker is found at index 24, params
        // = substring(22, 24) = "{}", and realUrl = substring(24 + 26) = "page.html". If the end
        // marker is missing, indexOf returns -1 and this substring throws, so callers must pass
        // both markers.
        final String params = url.substring(robotServiceTypeStart.length(), url.indexOf(robotServiceTypeEnd));
        JSON.parseObject(params);
        if (MasterLog.isEnabled()) {
            MasterLog.g("CustomerService", "realUrl:" + realUrl);
        }
        if (MasterLog.isEnabled()) {
            MasterLog.g("CustomerService", "params:" + params);
        }
        // A new manager is made for each call. The ready listener below captures it, so the
        // parameters go back through the same manager that opens the page.
        final H5JumperManager manager = new H5JumperManager();
        // Only messages tagged DYWebRobotCustomerServiceHandler with the function name
        // setRobotCustomerServiceInfo are acted on. Their parameter string is written under
        // CustomerService_param, replacing any earlier value. All other tags and names are
        // ignored. The activity-aware variant is left empty.
        manager.registerJsHandler(new ProgressWebView.IjsHandler() {
            @Override
            public void handleFuncMsgWithActivity(Activity activity, ProgressWebView.H5FuncMsgEvent event) {

            }

            @Override
            public void handleFuncMsg(ProgressWebView.H5FuncMsgEvent event) {
                if (MasterLog.isEnabled()) {
                    MasterLog.g("CustomerService", "event:" + event);
                }
                //自定义机器人客服相关方法接口
                if ("DYWebRobotCustomerServiceHandler".equals(event.funcTag)) {
                    switch (event.funcName) {
                        case "setRobotCustomerServiceInfo":
                            DYKV.getDefault().putString("CustomerService_param", event.getFuncParam());
                            break;
                    }
                }
            }
        });
        // The ready listener is added only when the marker segment is non-empty. With an empty
        // segment, the page still opens, but no parameters are sent to it.
        if (!TextUtils.isEmpty(params)) {
            manager.addJsSpotListener(new IH5JumperManager.OnJsSpotListener() {
                @Override
                public void onWebJsReady(WebJsReadyEvent event) {
                    if (MasterLog.isEnabled()) {
                        MasterLog.g("CustomerService", "onJsReady:");
                    }
                    // Sent from the ready callback, after the page reports its script ready,
                    // rather than at open time. The params string taken from the URL is passed
                    // as-is under the snake_case function name.
                    ProgressWebView.H5FuncMsgEvent funcMsgEvent = new ProgressWebView.H5FuncMsgEvent("DYWebRobotCustomerServiceHandler",
                            "set_robot_customer_service_info");
                    funcMsgEvent.setFuncParam(params);
                    manager.onH5FuncMsg(funcMsgEvent);
                }

                @Override
                public void onWebLoadFinished(WebLoadFinishedEvent event) {

                }

                @Override
                public void onJsSpotEvent(Object data) {

                }
            });
        }
        // The handler and listener are registered before this call, so events the page raises as
        // soon as it loads reach them. The page receives the caller's title and containsInput set
        // to true.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("title", title);
        hashMap.put("containsInput", true);
        manager.openH5PageWithParams(context, realUrl, hashMap);
    }

    /**
     * Marker strings framing the JSON segment. The start marker is 22 characters long and the end
     * marker 26, the lengths startRobotService uses in its substring arithmetic. They are instance
     * fields, and nothing here reassigns them.
     */
    String robotServiceTypeStart = "##ROBOT_SERVICE_TYPE##";
    String robotServiceTypeEnd = "##ROBOT_SERVICE_TYPE_END##";

    @Override
    public void openQqChat(Context context) {
        MH5SwitchUtil.startQqChat(context);
    }

    @Override
    public void openFansWelfareRules(Context context) {
        H5WebActivity.openPageWithTitle(context, "粉丝福利社互动规范", "https://www.platform.example/cms/gong/201904/24/10231.shtml");
    }

    @Override
    public void onActivityRestart(Activity activity) {

    }

    @Override
    public void loadUrl(Activity activity, WebView webView, String url) {

    }

    @Override
    public void handleUrl(Context context, String url) {

    }

    @Override
    public void openUrlWithType(Context context, String url, int type) {
        // Builds a save-image request from the type and URL, then hands it to the static saver on
        // the JavaScript interface with its flag set to true.
        DYJavaScriptInterface.saveImage(context, new JsSaveImgBean(type, url), true);
    }

    @Override
    public void openUrlWithParamsFull(Context context, String first, String second, String third, String fourth) {

    }

    @Override
    public void openWithParams(Activity activity, Map map) {
        // The share module answers the page's share.
        DYRouter.getInstance().navigation(IModuleShareProvider.class).share(activity, map, null);
    }

    @Override
    public void openWithHashMap(FragmentActivity fragmentActivity, HashMap map) {

    }

    @Override
    public void onActivityNew(Activity activity) {
        // Passes the activity to the cleaner's releaseActivity, the counterpart of
        // registerManager, which registerJumperManager uses to file managers under a Context.
        H5JumperManagerCleaner.getInstance().releaseActivity(activity);
    }

    @Override
    public void setCookie(String url, String cookie) {
        MH5Config.getInstance().helpQq = url;
        MH5Config.getInstance().setHelpQq(cookie);
    }

    @Override
    public void openH5ById(Context context, int id) {
        // Ids not listed here do nothing: 2, 3, 8 to 16, 40, 46, 49 and anything above 53. Ids 6
        // and 39 open the same page type, but only 6 passes the true flag. These ids are not
        // shared with buildUrl: 53 opens SUNNY here, but builds the FIRE_POWER_WEB URL there.
        switch (id) {
            case 1:
                H5WebActivity.openTypedPage(context, WebPageType.DNS_HELPER);
                break;
            case 4:
                H5WebActivity.openTypedPage(context, WebPageType.REGISTRATION_AGREEMENT);
                break;
            case 5:
                H5WebActivity.openTypedPage(context, WebPageType.IDENT);
                break;
            case 6:
                H5WebActivity.openTypedPageWithFlag(context, WebPageType.QUIZ_GUESS_HISTORY, true);
                break;
            case 7:
                H5WebActivity.openTypedPage(context, WebPageType.BADGE_DETAIL);
                break;
            case 17:
                H5WebActivity.openTypedPage(context, WebPageType.HOME_ACTIVE);
                break;
            case 18:
                H5WebActivity.openTypedPage(context, WebPageType.CHECK_IN);
                break;
            case 19:
                H5WebActivity.openTypedPage(context, WebPageType.FRIEND_CUT);
                break;
            case 20:
                H5WebActivity.openTypedPage(context, WebPageType.APPLY_UP);
                break;
            case 21:
                H5WebActivity.openTypedPage(context, WebPageType.NEW_GIFT);
                break;
            case 22:
                H5WebActivity.openPageWithTitle(context, WebPageType.ENERGY_VIP_CHARGE.getTitle(), WebPageType.ENERGY_VIP_CHARGE.getUrl());
                break;
            case 23:
                H5WebActivity.openTypedPage(context, WebPageType.MY_LEVEL);
                break;
            case 24:
                H5WebActivity.openTypedPage(context, WebPageType.NOBLE_RECORD);
                break;
            case 25:
                H5WebActivity.openTypedPage(context, WebPageType.TICKET);
                break;
            case 26:
                H5WebActivity.openTypedPage(context, WebPageType.MY_TASK);
                break;
            case 27:
                H5WebActivity.openPageWithTitle(context, WebPageType.LOTTERY_HISTORY.getTitle(), WebPageType.LOTTERY_HISTORY.getUrl());
                break;
            case 28:
                H5WebActivity.openTypedPage(context, WebPageType.FANS_SYMBOL);
                break;
            case 29:
                H5WebActivity.openTypedPage(context, WebPageType.LINK_PK_SYMBOL);
                break;
            case 30:
                H5WebActivity.openTypedPageWithFlag(context, WebPageType.ANCHOR_LIVE_SETTING, true);
                break;
            case 31:
                H5WebActivity.openTypedPageWithFlag(context, WebPageType.WONDFUL_MOMENTS, true);
                break;
            case 32:
                H5WebActivity.openTypedPageWithFlag(context, WebPageType.ANCHOR_ACHIEVEMENT, true);
                break;
            case 33:
                H5WebActivity.openTypedPageWithFlag(context, WebPageType.LIVE_RECORD_PAGE, true);
                break;
            case 34:
                H5WebActivity.openTypedPageWithFlag(context, WebPageType.SCORE_MANAGE, true);
                break;
            case 35:
                // The only case that passes a color, resolved from resources on each call, instead
                // of a flag.
                H5WebActivity.openTypedPageWithColor(context, WebPageType.MY_ANCHOR_LEVEL, context.getResources().getColor(R.color.my_level_color));
                break;
            case 36:
                H5WebActivity.openTypedPage(context, WebPageType.LOOKBACK);
                break;
            case 37:
                H5WebActivity.openTypedPage(context, WebPageType.MY_UNION);
                break;
            case 38:
                H5WebActivity.openTypedPage(context, WebPageType.GIRL_VIP_CENTER);
                break;
            case 39:
                H5WebActivity.openTypedPage(context, WebPageType.QUIZ_GUESS_HISTORY);
                break;
            case 41:
                H5WebActivity.openTypedPage(context, WebPageType.VIDEO_INCOME);
                break;
            case 42:
                H5WebActivity.openTypedPage(context, WebPageType.UP_CER);
                break;
            case 43:
                H5WebActivity.openTypedPage(context, WebPageType.MY_EXPLORE_CARD);
                break;
            case 44:
                H5WebActivity.openTypedPage(context, WebPageType.MY_MEDAL);
                break;
            case 45:
                H5WebActivity.openTypedPageWithFlags(context, WebPageType.MY_LOTTERY_RECORD, true, false);
                break;
            case 47:
                H5WebActivity.openTypedPage(context, WebPageType.MY_FIREPOWER);
                break;
            case 48:
                H5WebActivity.openTypedPage(context, WebPageType.PRIVACY_AGREEMENT);
                break;
            case 50:
                H5WebActivity.openTypedPage(context, WebPageType.MY_TP_HERO);
                break;
            case 51:
                H5WebActivity.openTypedPage(context, WebPageType.SHUT_UP_SETTING);
                break;
            case 52:
                H5WebActivity.openTypedPageWithFlags(context, WebPageType.GET_PROPS, true, true);
                break;
            case 53:
                H5WebActivity.openTypedPage(context, WebPageType.SUNNY);
                break;
        }
    }

    @Override
    public void openReservedPage(Context context) {
    }

    @Override
    public String buildUrl(int id, H5SdkNetParameterBean... params) {
        // netParams stays null only when the array itself is null. A call with no varargs passes a
        // zero-length array, so the page type gets an empty array. Each H5 bean is copied field by
        // field, in order, into the SDK bean type the page types accept.
        SdkNetParameterBean[] netParams = null;
        if (params != null) {
            netParams = new SdkNetParameterBean[params.length];
            for (int i = 0; i < params.length; i++) {
                netParams[i] = new SdkNetParameterBean(params[i].key, params[i].value);
            }
        }
        String path = "";
        // Only ids 8 to 14, 46, 53 and 54 build a URL. Any other id returns the empty string,
        // never null, and the converted parameters go unused.
        switch (id) {
            case 8:
                path = WebPageType.JOIN_UNION.getUrl(netParams);
                break;
            case 9:
                path = WebPageType.GIFT_RANK.getUrl(netParams);
                break;
            case 10:
                path = WebPageType.LOTTERY_USER_ADDRESS.getUrl(netParams);
                break;
            case 11:
                path = WebPageType.FOOLS_DAY.getUrl(netParams);
                break;
            case 12:
                path = WebPageType.LOVE_TOPIC.getUrl(netParams);
                break;
            case 13:
                path = WebPageType.LOL_ACTIVE.getUrl(netParams);
                break;
            case 14:
                path = WebPageType.OUT_ACTIVE.getUrl(netParams);
                break;
            case 46:
                path = WebPageType.MY_ADDRESS.getUrl(netParams);
                break;
            case 53:
                path = WebPageType.FIRE_POWER_WEB.getUrl(netParams);
                break;
            case 54:
                path = WebPageType.ACTIVITY_CONFIG.getUrl(netParams);
                break;
        }
        return path;
    }

    @Override
    public void startTitledPage(Context context, String title, String url) {

    }

    @Override
    public void openUrlWithAllExtras(Context context, String first, String second, String third, String fourth) {

    }

    @Override
    public void openBrowser(Context context, String url, boolean type) {
        // Lazily created, without synchronization, so calls are expected on one thread. Later
        // calls reuse the same manager.
        if (jumperManager == null) {
            jumperManager = new H5JumperManager();
        }
        // The window mode is read again on each call rather than stored with the manager, so each
        // open reflects the current mode.
        jumperManager.openBrowserWithOptions(context, url, type, DYWindowUtils.getWindowMode());
    }

    @Override
    public void openFireAuto(Context c) {
        H5WebActivity.openTypedPage(c, WebPageType.FIRE_AUTO);
    }

    @Override
    public Object dispatchObject(Activity mActivity, Object object) {
        return null;
    }

    @Override
    public boolean shouldOverrideUrl(Context context, WebView view, String url) {
        return WebviewOverrideUrlUtil.shouldOverrideUrlLoading(context, view, url);
    }

    @Override
    public void openAdUrl(Context context, String url, boolean flag, IncentiveAdListener listener) {

    }

    @Override
    public IH5JumperManager getJumperManager() {
        // Unlike openBrowser, this returns a new manager on every call. The caller owns it and can
        // hand it to registerJumperManager.
        return new H5JumperManager();
    }

    @Override
    public IH5JumperManager createJumper(ProgressWebView.IjsHandler ijsHandler, IH5JumperManager.OnJsSpotListener onJsSpotListener) {
        return new H5JumperManager(ijsHandler, onJsSpotListener);
    }

    @Override
    public IH5JumperManager createJumperWithFlag(ProgressWebView.IjsHandler ijsHandler, IH5JumperManager.OnJsSpotListener onJsSpotListener, boolean flag) {
        return new H5JumperManager(ijsHandler, onJsSpotListener, flag);
    }

    @Override
    public void registerJumperManager(Context context, IH5JumperManager iH5JumperManager) {
        // Registers the manager under the given Context with the shared cleaner. onActivityNew
        // passes an activity to the cleaner's release call.
        H5JumperManagerCleaner.getInstance().registerManager(context, iH5JumperManager);
    }

    @Override
    public void openH5Page(Context context, String title, String url, boolean flag, boolean extraFlag) {
        H5JumperManager.showH5Page(context, title, url, flag, extraFlag);
    }

    @Override
    public void openUrlWithTitleTypeFlags(Context c, String title, String url, int mPageTitleType, boolean mShouldTitleTypeChange, boolean showH5TitleBar) {
        H5JumperManager.showH5PageWithType(c, title, url, mPageTitleType, mShouldTitleTypeChange, showH5TitleBar);
    }

    @Override
    public void openCustomH5Page(Context c, String title, String url, boolean showTitleBar, boolean showHelpQq) {
        H5JumperManager.showH5PageCustom(c, title, url, showTitleBar, showHelpQq);
    }

    @Override
    public String buildUrlWithOptions(String url, boolean useDy, int iid, String tid) {
        // The three tournament builders fill different slots of the same helper. This one passes a
        // null room id and 0 for the trailing number. buildUrlWithParams forces useDy to false and
        // passes the room id. buildUrlWithOptionsAlt fixes iid at 2 and passes h500url.
        return MH5APIHelper.getTournamentDetailUrl(url, useDy, iid, tid, 0, null);
    }

    @Override
    public String buildUrlWithParams(String url, int iid, String tid, String roomid) {
        return MH5APIHelper.getTournamentDetailUrl(url, false, iid, tid, 0, roomid);
    }

    @Override
    public String buildUrlWithOptionsAlt(String url, boolean useDy, String tid, int h500url) {
        return MH5APIHelper.getTournamentDetailUrl(url, useDy, 2, tid, h500url, null);
    }

    @Override
    public void setWebPageTitle(Context context, String url) {
        // instanceof is false for null, so a null Context, like any Context that is not a web
        // activity, is ignored without an error. The same check guards the four methods below.
        if (context instanceof AbstractDYWebActivity) {
            ((AbstractDYWebActivity) context).setPageTitle(url);
        }
    }

    @Override
    public void closeWebActivity(Context context) {
        if (context instanceof AbstractDYWebActivity) {
            ((AbstractDYWebActivity) context).closeActivity();
        }
    }

    @Override
    public void openUrlWithClick(Context context, String text, View.OnClickListener listener) {
        // The text and listener go straight to the activity's second right button. Nothing is done
        // for a non-web Context.
        if (context instanceof AbstractDYWebActivity) {
            ((AbstractDYWebActivity) context).setRightButton2(text, listener);
        }
    }

    @Override
    public void applyWebRightItemsMode(Context context, String title) {
        if (context instanceof AbstractDYWebActivity) {
            ((AbstractDYWebActivity) context).applyRightItemsMode(title);
        }
    }

    @Override
    public void openWithFlag(Context context, boolean flag) {
        // The flag is passed straight through as title visibility: true shows the title, false
        // hides it.
        if (context instanceof AbstractDYWebActivity) {
            ((AbstractDYWebActivity) context).setTitleVisible(flag);
        }
    }

}
