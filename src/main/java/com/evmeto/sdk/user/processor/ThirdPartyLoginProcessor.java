/*
 * Logs a user in through QQ, Weixin or Weibo. submit opens the platform's authorization via
 * UMShareAPI for the ThirdParty given to the constructor; MyUMAuthListener reads the token and ids
 * from the returned map and passes them to requestLogin, which exchanges them at
 * UserApi.unionLogin for a LoginBean. Every outcome, local or from the server, reaches the
 * inherited LoginCallback. BindUnionManager reuses the ThirdParty enum for the same platform
 * settings.
 */
package com.evmeto.sdk.user.processor;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.evmeto.sdk.net.ServiceGenerator;
import com.evmeto.sdk.net.callback.APISubscriber;
import com.evmeto.sdk.user.Constants;
import com.evmeto.sdk.user.api.UserApi;
import com.evmeto.sdk.user.bean.LoginBean;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class ThirdPartyLoginProcessor extends LoginProcessor {
    private ThirdParty thirdParty;
    private UMShareAPI shareApi;


    /**
     * The context must be an Activity, since submit and the listener cast it; each getPlatformInfo
     * call authorizes afresh.
     */
    public ThirdPartyLoginProcessor(Context context, LoginCallback callback, ThirdParty thirdParty) {
        super(context, callback);
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        shareApi = UMShareAPI.get(context);
        shareApi.setShareConfig(config);
        this.thirdParty = thirdParty;
    }

    @Override
    public boolean isStarted() {
        return started;
    }


    /**
     * Nothing to prepare and started is left unchanged; submit alone starts the flow.
     */
    @Override
    public void start() {

    }

    /**
     * Must not be called after release, when shareApi and context are both null.
     */
    @Override
    public void submit() {
        shareApi.getPlatformInfo((Activity) context, thirdParty.mShareMedia, new MyUMAuthListener(thirdParty));
    }


    /**
     * A late authorization result after release returns at the context check in onComplete, so no
     * login request is sent.
     */
    @Override
    public void release() {
        super.release();
        shareApi = null;
    }


    /**
     * Unlike BindUnionManager.requestBind it also sends Constants.bizType and returns a LoginBean;
     * server codes and messages reach callback.fail unchanged.
     */
    private void requestLogin(String token, String refreshToken, String unionid, String uid, String unionType,String appId) {
        ServiceGenerator.createDefaultService(UserApi.class)
                .unionLogin(Constants.apiHost, token, refreshToken, unionid, uid, unionType, appId, Constants.bizType)
                .subscribe(new APISubscriber<LoginBean>() {
                    @Override
                    protected void onError(int errorCode, String message, Throwable throwable) {
                        if (callback != null) {
                            callback.fail(errorCode, message);
                        }
                    }

                    @Override
                    public void onNext(LoginBean loginData) {
                        if (callback != null) {
                            callback.success(loginData);
                        }
                    }
                });
    }

    /**
     * Per-platform settings: display name, the SHARE_MEDIA authorized against (SINA for WEIBO),
     * the unionType string sent to the server and the app id sent with it.
     */
    public enum ThirdParty {
        QQ("QQ",SHARE_MEDIA.QQ, "qq","YOUR_QQ_APP_ID"),
        WEIXIN("微信",SHARE_MEDIA.WEIXIN, "weixin","YOUR_WEIXIN_APP_ID"),
        WEIBO("微博",SHARE_MEDIA.SINA, "weibo","YOUR_WEIBO_APP_KEY");

        private SHARE_MEDIA mShareMedia;
        private String unionType;
        private String appId;
        private String mUIName;


        ThirdParty(String uiName,SHARE_MEDIA shareMedia, String unionType,String appId) {
            this.mShareMedia = shareMedia;
            this.unionType = unionType;
            this.appId = appId;
            mUIName = uiName;
        }

        public SHARE_MEDIA getShareMedia() {
            return mShareMedia;
        }

        public String getUnionType() {
            return unionType;
        }

        public String getUIName() {
            return mUIName;
        }

        public String getAppId() {
            return appId;
        }
    }

    private class MyUMAuthListener implements UMAuthListener {

        private ThirdParty thirdParty;

        MyUMAuthListener(ThirdParty thirdParty) {
            this.thirdParty = thirdParty;
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {

            // Also covers calls after release, which nulls context; no callback fires then.
            if (context == null || ((Activity) context).isFinishing()) return;

            String token = "";
            String refreshToken = "";
            String uid = "";
            String unionid = "";
            switch (thirdParty) {
                case WEIXIN:
                    token = map.get("access_token");
                    unionid = map.get("unionid");
                    uid = map.get("openid");
                    refreshToken = map.get("refreshToken");
                    String expiresIn = map.get("expires_in");
                    break;
                case QQ:
                    token = map.get("access_token");
                    unionid = map.get("unionid");
                    uid = map.get("openid");
                    String qqExpiresIn = map.get("expires_in");
                    break;
                case WEIBO:
                    // For example, an empty access_key with access_token "t" gives token "t"; the
                    // Weibo uid is read into unionid and the uid local stays "".
                    String accessKey = map.get("access_key");
                    if (TextUtils.isEmpty(accessKey)) {
                        token = map.get("access_token");
                    } else {
                        token = accessKey;
                    }
                    // Weibo has no union id; its uid is sent in its place
                    unionid = map.get("uid");
                    refreshToken = map.get("refreshToken");
                    String weiboExpiresIn = map.get("expires_in");
                    break;
            }

            // A null or empty unionid or token fails locally with -10003 without calling the
            // server; uid and refreshToken may be empty.
            if (!TextUtils.isEmpty(unionid) && !TextUtils.isEmpty(token)) {
                requestLogin(token, refreshToken, unionid, uid, thirdParty.getUnionType(),thirdParty.getAppId());
            } else {
                if (callback != null) {
                    callback.fail(-10003, "第三方登陆失败-参数缺失");
                }
            }
        }


        /**
         * Errors become -10001 and cancellation -10002; the Throwable and the int argument are
         * discarded.
         */
        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            if (callback != null) {
                callback.fail(-10001, "第三方登陆失败");
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            if (callback != null) {
                callback.fail(-10002, "第三方登陆失败-取消登陆");
            }
        }
    }
}
