/*
 * Bridge registered on a ProgressWebView so page JavaScript can call its @JavascriptInterface
 * methods. Each call answers directly (tokens, version, ids, stored values), starts an activity,
 * posts an EventBus event tagged with webViewId and pageKey, or is repackaged as an H5FuncMsgEvent
 * for the host's IjsHandler. jsCallAndroidNative is the generic entry: JavaScriptCommonFuncManager
 * gets first refusal, then the ready signal, then jsCallClient. Token getters check the URL given
 * to setCurrentUrl, and handler forwarding needs setJsHandler. The static saveImage path loads or
 * decodes a picture, writes it on the io scheduler and reports by SaveImageEvent or toast.
 */
package tv.douyu.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evmeto.api.h5.event.CloseHalfWebViewEvent;
import com.evmeto.api.h5.event.SaveImageEvent;
import com.evmeto.api.h5.event.WebJsReadyEvent;
import com.evmeto.api.h5.event.WebLoadFinishedEvent;
import com.evmeto.api.h5.face.IDYJavaScriptInterface;
import com.evmeto.api.h5.util.WebUtils;
import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.image.DYImageLoader;
import com.evmeto.lib.utils.DYAppUtils;
import com.evmeto.lib.utils.DYFileUtils;
import com.evmeto.lib.utils.DYManifestUtil;
import com.evmeto.lib.utils.DYUUIDUtils;
import com.evmeto.lib.utils.DYWindowUtils;
import com.evmeto.lib.utils.ToastUtils;
import com.evmeto.module.h5.R;
import com.evmeto.module.h5.net.MH5APIHelper;
import com.evmeto.module.h5.utils.MH5SwitchUtil;
import com.evmeto.module.h5.utils.UserUtil;
import com.evmeto.sdk.net.bean.SdkNetParameterBean;
import com.evmeto.sdk.net.utils.DYEncryptionUtil;
import com.orhanobut.logger.MasterLog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import tv.douyu.control.manager.JsFetchDataManager;
import tv.douyu.lib.ui.webview.ProgressWebView;
import tv.douyu.misc.helper.SpHelper;
import tv.douyu.model.bean.JsSaveImgBean;
import tv.douyu.view.activity.webview.H5WebActivity;

public class DYJavaScriptInterface implements IDYJavaScriptInterface {
    private static final String TAG = "DYJavaScriptInterface";
    /**
     * Zero means no id: onWebJavaScriptReady, onWebLoadFinish and jsCallClient then do nothing,
     * which is always the case after the two-argument constructor.
     */
    protected int webViewId = 0;
    /**
     * Carried in the ready and load-finished events; null when built with the two-argument
     * constructor.
     */
    protected String pageKey = "";
    protected Activity activity;
    private WeakReference<ProgressWebView> weakWebView;
    private JsFetchDataManager jsFetchDataManager;
    /**
     * Kept as a strong reference and handed to JavaScriptCommonFuncManager, which posts its
     * replies to this view.
     */
    private ProgressWebView webView;

    public DYJavaScriptInterface(Activity activity, @NonNull ProgressWebView webView, int webViewId, String pageKey) {
        this.webViewId = webViewId;
        this.activity = activity;
        this.webView=webView;
        this.pageKey = pageKey;
        init();
    }

    public DYJavaScriptInterface(Activity activity, @NonNull ProgressWebView webView) {
        this(activity,webView, 0, null);
    }

    private void init() {
    }

    @JavascriptInterface
    public String getToken() {
        // Both token getters fall back when the user is logged out or the current page fails the
        // domain whitelist: this one returns "-1", getLongToken returns an empty string.
        String token = "-1";
        if (UserUtil.isLogin()) {
            // The check uses the URL last given to setCurrentUrl, so it is only as current as the
            // host keeps it.
            if (WebUtils.isInDomainWhiteList(getCurrentUrl())) {
                MasterLog.f(TAG, "js geToken success");
                token = UserUtil.getToken();
            } else {
                MasterLog.f(TAG, "js geToken failed no permission");
                token = "-1";
            }
        }
        return token;
    }
    @JavascriptInterface
    public String getLongToken() {
        String token = "";
        if (UserUtil.isLogin()) {
            if (WebUtils.isInDomainWhiteList(getCurrentUrl())) {
                MasterLog.f(TAG, "js getLongToken success");
                token = UserUtil.getLongToken();
            } else {
                MasterLog.f(TAG, "js getLongToken failed no permission");
            }
        }
        return token;
    }
    @JavascriptInterface
    public void finish() {
        activity.finish();
    }
    @JavascriptInterface
    public void fetchData(String data) {
        // Created on the first fetchData call and reused for later ones.
        if (jsFetchDataManager == null) {
            jsFetchDataManager = new JsFetchDataManager();
        }
        // Passes the raw data string through unparsed, together with the activity and webViewId.
        jsFetchDataManager.fetchData(activity, data, webViewId);
    }
    @JavascriptInterface
    public int getVersion() {
        return DYAppUtils.getVersionCode();
    }
    @JavascriptInterface
    public void joinQQGroup(String key){
        MasterLog.f("tag", "qq_group_url:"+key);
        MH5SwitchUtil.joinQqGroup(activity,key);
    }

    @JavascriptInterface
    public void goBack() {
        MasterLog.c(TAG, "goBack");
    }

    @JavascriptInterface
    public void showToast(String msg) {
        try {
            // Any exception from the toast is swallowed, so the call returns normally even if
            // showing fails.
            ToastUtils.show(msg);
        } catch (Exception e) {
        }
    }
    @JavascriptInterface
    public void expandOrCollapseContentView(boolean expand) {
    }
    @JavascriptInterface
    public int getScreenWidth() {
        return DYWindowUtils.getScreenWidth();
    }
    @JavascriptInterface
    public String getAppInfo() {
        // Serialized as a JSON object with the keys did and version, in the form
        // {"did":"<uuid>","version":"<name>"}.
        Map map = new HashMap();
        map.put("did", DYUUIDUtils.getUuid());
        map.put("version", DYAppUtils.getVersionName());
        return JSON.toJSONString(map);
    }
    @JavascriptInterface
    public void onWebJavaScriptReady(String data) {
        if (webViewId != 0) {
            EventBus.getDefault().post(new WebJsReadyEvent(webViewId, pageKey, data));
        }
    }
    @JavascriptInterface
    public void onWebLoadFinish() {
        if (webViewId != 0) {
            // Always reports success as true; nothing here reports a failed load.
            EventBus.getDefault().post(new WebLoadFinishedEvent(webViewId, pageKey, true));
        }
    }
    @JavascriptInterface
    public void jsCallClient(String params) {
        // Needs both a nonzero webViewId and a handler from setJsHandler; params must be JSON with
        // functag, func and param, the last read back as a string, and a parse failure is not
        // caught here.
        if (webViewId != 0 && jsHandler != null) {
            JSONObject jsonObject = JSON.parseObject(params);
            ProgressWebView.H5FuncMsgEvent p = new ProgressWebView.H5FuncMsgEvent(jsonObject.getString("functag"), jsonObject.getString("func"));
            p.setFuncParam(jsonObject.getString("param"));
            p.setActivity(this.activity);
            jsHandler.handleFuncMsg(p);
            // The same event object goes to both handler entry points, the second also given the
            // activity directly.
            jsHandler.handleFuncMsgWithActivity(this.activity, p);
        }
    }

    private JavaScriptCommonFuncManager commonFuncManager;

    /**
     * Built lazily with this bridge's activity and then reused, so state it holds, such as a bound
     * close event, lasts as long as this bridge.
     */
    public JavaScriptCommonFuncManager getCommonFuncManager() {
        if(commonFuncManager == null){
            commonFuncManager = new JavaScriptCommonFuncManager(activity);
        }
        return commonFuncManager;
    }

    @JavascriptInterface
    public void jsCallAndroidNative(String json,String functag,String func) {
        // Order matters: any call with functag common is consumed by the manager, even for unknown
        // funcs; otherwise onWebJavaScriptReady is caught by name; everything else is wrapped. For
        // example functag x, func y and json J become {"functag":"x","func":"y","param":J as a
        // string}, which jsCallClient parses back.
        if(getCommonFuncManager().handleJsCall(webView,json,functag,func)){
            return;
        }else if("onWebJavaScriptReady".equals(func)){
            onWebJavaScriptReady(json);
        }else{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("functag",functag);
            jsonObject.put("func",func);
            jsonObject.put("param",json);

            jsCallClient(jsonObject.toJSONString());
        }
    }

    /**
     * Builds an event with functag DYJSCALLER and the given function name and sends it only to
     * handleFuncMsg, not the activity variant; nothing happens without a handler.
     */
    private void notifyJsCaller(String funcName,String param){
        if (jsHandler!=null){
            ProgressWebView.H5FuncMsgEvent p2 = new ProgressWebView.H5FuncMsgEvent("DYJSCALLER", funcName);
            p2.setFuncParam(param);
            p2.setActivity(this.activity);
            jsHandler.handleFuncMsg(p2);
        }
    }

    @JavascriptInterface
    public String getChannelId() {
        return DYManifestUtil.getChannel();
    }

    @JavascriptInterface
    public void openThirdApp(String url, final String spareUrl) {
        // Tries url first; any exception, such as no app able to handle the view intent, falls
        // back to spareUrl, and if that also fails a toast is shown and the error logged.
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.activity.startActivity(intent);
        } catch (Exception ex) {
            MasterLog.f(ex.getMessage());

            try {
                Intent spareIntent = new Intent("android.intent.action.VIEW", Uri.parse(spareUrl));
                spareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.activity.startActivity(spareIntent);
            } catch (Exception spareEx) {
                ToastUtils.show("跳转错误：请检查地址是否正确");
                MasterLog.f(spareEx.getMessage());
            }

        }
    }

    @JavascriptInterface
    public void gotoWeb(String url) {
        H5WebActivity.openPageWithFlagAndColor(this.activity, url, true, -1);
    }

    @Override
    @JavascriptInterface
    public String gotoWXmini(String param) {
        return null;
    }

    public String getCurrentUrl() {
        // Never null: it starts empty and setCurrentUrl maps null to an empty string.
        return this.currentUrl;
    }

    @Override
    public void setCurrentUrl(String url) {
        this.currentUrl = url == null ? "" : url;
    }
    /**
     * Set through setJsHandler; while null, jsCallClient and notifyJsCaller skip forwarding.
     */
    private ProgressWebView.IjsHandler jsHandler = null;
    private String currentUrl = "";

    public void setJsHandler(ProgressWebView.IjsHandler jsHandler) {
        this.jsHandler = jsHandler;
    }

    @JavascriptInterface
    public void dismissHalfWebView() {
        // The event carries no webViewId or pageKey.
        EventBus.getDefault().post(new CloseHalfWebViewEvent());
    }

    @JavascriptInterface
    public void setShareChannel(String json) {
    }

    @JavascriptInterface
    public void share(String shareinfo) {
    }

    @JavascriptInterface
    public void setLocalItem(String value) {
        // value must be JSON holding key and value strings; they go to the same preferences file
        // that JavaScriptCommonFuncManager's setLocalItem writes, so both paths share storage.
        JSONObject jsb = JSONObject.parseObject(value);
        String key = jsb.getString("key");
        String data = jsb.getString("value");
        new SpHelper(SP_FILE).putString(key, data);
    }

    @JavascriptInterface
    public String getLocalItem(String key) {
        // Takes the plain key rather than JSON and returns the stored string synchronously, unlike
        // the common manager's callback-based getLocalItem.
        return new SpHelper(SP_FILE).getString(key);
    }

    @JavascriptInterface
    public void setSaveImg(String json) {
        // Any failure, including bad JSON, is swallowed, with a stack trace printed only in debug
        // builds.
        try {
            saveImageFromJson(json);
        } catch (Exception e) {
            if (DYEnvConfig.DEBUG) {
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public String getDeviceId() {
        return DYEncryptionUtil.getDeviceId();
    }

    @JavascriptInterface
    public void needRefreshClientData(String json) {
        MasterLog.c("H5通知客户端刷新解析：" + json);
        try {
            JSONObject jsonObject = JSONObject.parseObject(json);
            // A missing isDelay reads as false; input that is not a JSON object lands in the catch
            // and is only logged.
            startRefreshClientData(jsonObject.getString("systemId"),jsonObject.getBooleanValue("isDelay"));
        } catch (Exception e) {
            MasterLog.c("不是json @张三");
        }
    }

    @Override
    public void startRefreshClientData(String systemId, boolean isDelay) {
        MasterLog.c("H5通知客户端刷新：" + systemId+"__"+isDelay);
    }

    private void saveImageFromJson(String json) {
        JsSaveImgBean jsSaveImgBean = JSON.parseObject(json, JsSaveImgBean.class);
        // Passes fromJs as false, so a save started from a page reports through toasts rather than
        // a SaveImageEvent.
        DYJavaScriptInterface.saveImage(activity, jsSaveImgBean, false);
    }

    public static void saveImage(final Context context, final JsSaveImgBean bean, final boolean fromJs) {
        // Type 0 means bean.img is fetched as a network image, type 1 means it is base64 data
        // decoded here; any other type does nothing and reports nothing. fromJs picks the report
        // channel: a SaveImageEvent when true, a toast when false.
        if (bean.type == 0) { //网络图片
            DYImageLoader.getInstance().loadBitmap(context, bean.img, new DYImageLoader.OnBitmapListener() {
                @Override
                public void onBitmap(Bitmap bitmap) {
                    // Uses the application context rather than the caller's for the file broadcast
                    // and toasts.
                    saveImageToGallery(DYEnvConfig.application, bitmap, bean, fromJs);
                }

                @Override
                public void complete() {
                }

                @Override
                public void error() {
                    // A load error gets the same failure report as a failed save.
                    if (fromJs) {
                        notifySaveResult(false, bean);
                    } else {
                        ToastUtils.show(context.getString(R.string.save_failed));
                    }
                }
            });
        } else if (bean.type == 1) { //base64图片

            // just(true) only serves as a trigger so the decode and write run on the io scheduler;
            // with no observeOn, the success and failure reports are issued from that io thread
            // too.
            Observable.just(true)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            byte[] decodedString = Base64.decode(bean.img, Base64.DEFAULT);
                            // decodeByteArray gives null when the bytes are not a readable image,
                            // which is reported as a failure.
                            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                            if (decodedByte != null) {
                                // Names the file by the current millisecond, so two saves in the
                                // same millisecond share a name.
                                String filename = System.currentTimeMillis() + ".png";
                                DYFileUtils.saveBitmap(decodedByte,filename);
                                if (fromJs) {
                                    notifySaveResult(true, bean);
                                } else {
                                    ToastUtils.show(context.getString(R.string.save_success));
                                }
                            } else {
                                if (fromJs) {
                                    notifySaveResult(false, bean);
                                } else {
                                    ToastUtils.show(context.getString(R.string.save_failed));
                                }
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            if (fromJs) {
                                notifySaveResult(false, bean);
                            } else {
                                ToastUtils.show(context.getString(R.string.save_failed));
                            }
                        }
                    });
        }
    }

    private static void notifySaveResult(boolean success, JsSaveImgBean bean) {
        // Carries the image string and type so subscribers can match the result to its request.
        EventBus.getDefault().post(new SaveImageEvent(bean.img, bean.type, success));
    }

    public static void saveImageToGallery(final Context context, final Bitmap bitmap, final JsSaveImgBean bean, final boolean fromJs) {
        // The map step does the file write and media scan on the io scheduler, and subscribe sees
        // the result on the main thread; an exception in the map goes to the error action.
        Observable.just(true)
                .map(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean b) {
                        String fileName = System.currentTimeMillis() + ".png";
                        File dir = new File(DYFileUtils.getImageSaveDir());
                        File file = DYFileUtils.saveBitmapToFile(bitmap, dir, fileName);
                        // The media-scanner broadcast with a file URI lets the new picture show up
                        // in gallery apps.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath()));
                        context.sendBroadcast(intent);
                        return true;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        // The map only returns true, so failures arrive through the error action
                        // and not here.
                        if (aBoolean) {
                            if (fromJs) {
                                notifySaveResult(true, bean);
                            } else {
                                ToastUtils.show(context.getString(R.string.save_success));
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (DYEnvConfig.DEBUG) {
                            throwable.printStackTrace();
                        }
                        if (fromJs) {
                            notifySaveResult(false, bean);
                        } else {
                            ToastUtils.show(context.getString(R.string.save_failed));
                        }
                    }
                });
    }

    /**
     * Must match the name in JavaScriptCommonFuncManager for both setLocalItem paths to share one
     * store.
     */
    private static final String SP_FILE = "webview_sp_file";
    private static final String SET_SHARE_SUCCESS = "setShareSuccess";

    @JavascriptInterface
    public void goToWelcomeToPage(String jsonObject) {
        // Expects welcomeToId and an ext object; each ext entry becomes a name-value parameter, so
        // {"welcomeToId":"7","ext":{"a":"1","b":"2"}} yields parameters a=1 and b=2 in key-set
        // order. Without ext, keySet is called on null and the call throws.
        JSONObject json = JSONObject.parseObject(jsonObject);
        String id = json.getString("welcomeToId");
        List<SdkNetParameterBean> param = new ArrayList<>();
        JSONObject ExtJSON = json.getJSONObject("ext");
        Set<String> keySet = ExtJSON.keySet();
        for (String it : keySet) {
            String data = ExtJSON.getString(it);
            SdkNetParameterBean bean = new SdkNetParameterBean(it, data);
            param.add(bean);
        }
        String url = MH5APIHelper.getWelcomeUrlWithParams(id, true, param.toArray(new SdkNetParameterBean[param.size()]));
        H5WebActivity.openPageWithFlag(activity, url, true);
    }
}
