/*
 * Turns a share request into a share action. The request map is parsed into a ShareActivityBean,
 * then work moves to the main thread. From there it either shares straight to the platform named
 * in the bean or opens a chooser over a fixed platform list. One ShareWebWindow is created lazily
 * per bridge. Its status callback shows a loading dialog for WeChat GIF shares, forwards success
 * and failure to statusCallback, and dismisses the dialog. When the activity is a
 * FragmentActivity, the bridge observes its lifecycle: ON_RESUME closes the spinner, and
 * ON_DESTROY unregisters and releases the screen capture.
 */
package com.evmeto.sdk.sharebridge;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.dylog.log.StepLog;
import com.evmeto.sdk.share.listener.DYShareStatusCallback;
import com.evmeto.sdk.share.model.DYShareType;
import com.evmeto.sdk.sharebridge.screenshare.H5CaptureManager;
import com.evmeto.sdk.sharebridge.screenshare.ScreenShareInfo;
import com.evmeto.tribe.module.details.api.DetailInfoBean;
import com.orhanobut.logger.MasterLog;

import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ShareBridge implements LifecycleObserver {

    private SweetAlertDialog loadingDialog;
    private Activity activity;
    /**
     * Static, so one callback is shared by every bridge, and the last setCallback wins.
     */
    private static ShareBridgeCallback callback;
    private ShareWebWindow shareWindow;
    private H5CaptureManager screenCapture;
    private DYShareStatusCallback statusCallback;

    public ShareBridge(Activity activity) {
        this.activity = activity;
        // A plain Activity gets no lifecycle events, so onResume and onDestroy never run on their
        // own.
        if (activity instanceof FragmentActivity) {
            ((FragmentActivity)activity).getLifecycle().addObserver(this);
        }
    }

    public static ShareBridgeCallback getCallback() {
        return callback;
    }

    public static void setCallback(ShareBridgeCallback callback) {
        ShareBridge.callback = callback;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        // Coming back to the activity, for example from the target app, closes the spinner even if
        // no success or failure was reported.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void showLoadingDialog() {
        // Only builds the dialog; the caller shows it. Making it non-cancelable stops the back key
        // from closing it.
        loadingDialog = new SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.setTitleText("请稍等");
        loadingDialog.setCancelable(false);
    }

    private ShareActivityBean parseBean(Map map) {
        ShareActivityBean bean = null;
        if (map != null) {
            try {
                bean = new ShareActivityBean();
                // String.valueOf of a missing key yields the text "null", so absent fields become
                // that string rather than null.
                bean.setTitle(String.valueOf(map.get("title")));
                bean.setContent(String.valueOf(map.get("content")));
                // The link is set only when the key is present, so a missing link stays null and
                // doShare can fall back to defaultUrl.
                if (map.containsKey("link")) {
                    bean.setLink_url(String.valueOf(map.get("link")));
                }
                bean.setImg_url(String.valueOf(map.get("imageUrl")));
                bean.platform = String.valueOf(map.get("platform"));
                bean.yubadata = String.valueOf(map.get("yubadata"));
                bean.from = String.valueOf(map.get("from"));
                // A missing or non-numeric type, such as "null", throws NumberFormatException. The
                // exception is caught, and the bean is returned without the scrs fields filled. A
                // type of "1" gives 1.
                bean.type = Integer.parseInt(map.get("type") + "");
                bean.scrsurl = String.valueOf(map.get("scrsurl"));
                bean.scrstitle = String.valueOf(map.get("scrstitle"));
                bean.scrsdesc = String.valueOf(map.get("scrsdesc"));

            } catch (Exception e) {
                if (DYEnvConfig.isDebug) {
                    e.printStackTrace();
                }
            }
        }
        return bean;
    }


    public void shareFromJson(final Map map, String detail) {
        // Each call overwrites the shared detail stored in the ShareInfoManager singleton.
        ShareInfoManager.getInstance().setDetailInfo(JSON.parseObject(detail, DetailInfoBean.class));
        final ShareActivityBean bean = parseBean(map);
        // observeOn moves doShare onto the main thread, whatever thread the caller is on. Each
        // call method just forwards to onNext or onError.
        Observable.just(true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        onNext(aBoolean);
                    }

                    public void onNext(Boolean aBoolean) {
                        doShare(bean);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onError(throwable);
                    }

                    // Failures are only logged, and nothing is shared.
                    public void onError(java.lang.Throwable e) {
                        if (DYEnvConfig.isDebug) {
                            e.printStackTrace();
                        }
                        StepLog.log("sharebridge", e.getMessage());
                    }
                });

    }


    public void share(final ShareActivityBean bean) {
        Observable.just(true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        onNext(aBoolean);
                    }

                    public void onNext(Boolean aBoolean) {
                        doShare(bean);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onError(throwable);
                    }

                    public void onError(java.lang.Throwable e) {
                        if (DYEnvConfig.isDebug) {
                            e.printStackTrace();
                        }
                        StepLog.log("sharebridge", e.getMessage());
                    }
                });
    }

    /**
     * Synchronized on this bridge, so two requests cannot configure the shared window at the same
     * time.
     */
    private synchronized void doShare(final ShareActivityBean bean) {
        if (bean == null) {
            MasterLog.f("start share but shareinfo is null");
            return;
        }
        // The fallback applies only to link shares (type 0) whose link is empty and whose
        // defaultUrl is set.
        if (bean.type == 0 && TextUtils.isEmpty(bean.getLink_url()) && !TextUtils.isEmpty(bean.defaultUrl)) {
            bean.setLink_url(bean.defaultUrl);
        }
        ShareWebWindow window = getShareWindow();
        window.setShareBean(bean);
        if (TextUtils.isEmpty(bean.getImg_url())) {
            // The window is reused, so the preview is cleared here to avoid showing an image left
            // over from an earlier share.
            window.setPreviewImage((Bitmap) null);
        }
        DYShareType type = ShareWebWindow.parseShareType(bean.platform);
        // A recognised platform skips the chooser and shares at once.
        if (type != null) {
            dispatchShareType(window, type, bean);
            return;
        }
        // Platform codes passed to the chooser, in this order.
        String[] platforms = new String[]{"5", "3", "1", "2","4","8","9"};
        getShareWindow().setShareStatus(0);
        getShareWindow().showWithPlatforms(platforms);
    }

    private ShareWebWindow getShareWindow() {
        // The window is created once and reused for later requests on this bridge.
        if (shareWindow == null) {
            shareWindow = new ShareWebWindow(activity,
                    new DYShareStatusCallback() {
                        @Override
                        public void onShareStart(DYShareType dyShareType) {
                            // Only a WeChat share of a GIF shows the loading dialog. Other shares
                            // show no spinner.
                            if (dyShareType == DYShareType.DY_WEIXIN && shareWindow.isGifImage()) {
                                if (loadingDialog == null) {
                                    showLoadingDialog();
                                }
                                loadingDialog.show();
                            }
                        }

                        @Override
                        public void onShareSuccess(DYShareType dyShareType) {
                            // The status is forwarded first, then the spinner is closed.
                            if (statusCallback != null) {
                                statusCallback.onShareSuccess(dyShareType);
                            }
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }

                        @Override
                        public void onShareFailed(DYShareType dyShareType, String msg) {
                            if (statusCallback != null) {
                                statusCallback.onShareFailed(dyShareType, msg);
                            }
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    });
        }
        return shareWindow;
    }

    private void dispatchShareType(ShareWebWindow shareWindow, DYShareType type, ShareActivityBean bean) {
        if (type == DYShareType.DY_SCREEN_SHOT) {
            // Screenshot sharing runs only on API 21 and above. On older devices the request does
            // nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                screenCapture = new H5CaptureManager(activity, buildScreenShareInfo(bean));
                screenCapture.start();
            }
        } else {
            // The type is set before share is called, so the window knows its target when the
            // share starts.
            shareWindow.setShareType(type);
            shareWindow.share(type);
        }
    }

    private ScreenShareInfo buildScreenShareInfo(ShareActivityBean bean) {
        ScreenShareInfo screenShareInfo = new ScreenShareInfo();
        screenShareInfo.title = bean.scrstitle;
        screenShareInfo.description = bean.scrsdesc;
        screenShareInfo.link = bean.scrsurl;
        return screenShareInfo;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        if (activity != null && activity instanceof FragmentActivity) {
            ((FragmentActivity)activity).getLifecycle().removeObserver(this);
        }
        if (screenCapture != null) {
            // Releases the capture made by the last screenshot share.
            screenCapture.release();
        }
    }

    public void setStatusCallback(DYShareStatusCallback shareStatusCallback) {
        this.statusCallback = shareStatusCallback;
    }

    /**
     * Null until a screenshot share has run on API 21 or above.
     */
    public @Nullable
    H5CaptureManager getScreenCapture() {
        return screenCapture;
    }



}
