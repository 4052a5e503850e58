/*
 * Links a third-party account to the current user and queries linked accounts, reporting every
 * outcome through the nested Callback. authorize opens the platform's authorization through
 * UMShareAPI, and MyUMAuthListener turns the returned map into a requestBind call whose result
 * reaches onBindSuccess or onBindFail. bindThirdParty takes a separate path: requestMembers posts
 * only the union type and answers through onQuerySuccess or onQueryFail. The context must be an
 * Activity, because authorize and the listener cast it.
 */
package com.evmeto.sdk.user.bind.bindUnion;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.evmeto.sdk.net.ServiceGenerator;
import com.evmeto.sdk.net.callback.APISubscriber;
import com.evmeto.sdk.user.Constants;
import com.evmeto.sdk.user.api.UserApi;
import com.evmeto.sdk.user.bean.Member;
import com.evmeto.sdk.user.processor.ThirdPartyLoginProcessor;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;
import java.util.Map;

public class BindUnionManager {
    private Context context;
    private ThirdPartyLoginProcessor.ThirdParty thirdParty;
    private UMShareAPI shareApi;
    private Callback callback;


    /**
     * isNeedAuthOnGetUserInfo(true) makes each getPlatformInfo call run the platform's
     * authorization again rather than reuse an earlier one.
     */
    public BindUnionManager(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        shareApi = UMShareAPI.get(context);
        shareApi.setShareConfig(config);
    }



    /**
     * The result arrives later in MyUMAuthListener, never as a return value; a context that is not
     * an Activity throws ClassCastException here.
     */
    public void authorize(final ThirdPartyLoginProcessor.ThirdParty thirdParty) {
        shareApi.getPlatformInfo((Activity) context, thirdParty.getShareMedia(), new MyUMAuthListener(thirdParty));
    }



    /**
     * Opens no authorization screen: it sends the union type, for example "weixin" for WEIXIN, to
     * UserApi.unbindUnion and the members come back through onQuerySuccess.
     */
    public void bindThirdParty(final ThirdPartyLoginProcessor.ThirdParty thirdParty) {
        requestMembers(thirdParty.getUnionType());
    }



    /**
     * The ThirdParty captured at construction, not the SHARE_MEDIA argument, decides which map
     * keys are read.
     */
    private class MyUMAuthListener implements UMAuthListener {

        private ThirdPartyLoginProcessor.ThirdParty thirdParty;

        MyUMAuthListener(ThirdPartyLoginProcessor.ThirdParty thirdParty) {
            this.thirdParty = thirdParty;
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {

            // A null context or a finishing Activity ends the flow silently, with no request and
            // no callback.
            if (context == null || ((Activity)context).isFinishing()) return;

            String token = "";
            String refreshToken = "";
            String uid = "";
            String unionid = "";
            // Locals start as empty strings, so a value a platform never reads (QQ's refreshToken,
            // Weibo's uid) is sent as "" rather than null.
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
                    // access_key wins: a map with access_key "k" and access_token "t" gives token
                    // "k"; access_token is used only when access_key is null or empty.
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

            // TextUtils.isEmpty treats null and "" alike, so a missing unionid or token fails
            // locally with -10003 instead of reaching the server.
            if (!TextUtils.isEmpty(unionid) && !TextUtils.isEmpty(token)) {
                requestBind(token, refreshToken, unionid, uid, thirdParty.getUnionType(),thirdParty.getAppId());
            } else {
                if (callback != null) {
                    callback.onBindFail(-10003, "第三方绑定失败-参数缺失");
                }
            }
        }


        /**
         * Authorization errors become -10001 and cancellation -10002; the Throwable is not passed
         * on.
         */
        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            if (callback != null) {
                callback.onBindFail(-10001, "第三方绑定失败");
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            if (callback != null) {
                callback.onBindFail(-10002, "第三方绑定失败-取消登陆");
            }
        }
    }

    /**
     * Sends the credentials, union type and app id to UserApi.bindUnion; API errors keep the
     * server's code and message.
     */
    private void requestBind(String token, String refreshToken, String unionid, String uid, String unionType, String appId) {
        ServiceGenerator.createDefaultService(UserApi.class)
                .bindUnion(Constants.apiHost, token, refreshToken, unionid, uid, unionType,appId)
                .subscribe(new APISubscriber<List<Member>>() {
                    @Override
                    protected void onError(int errorCode, String message, Throwable throwable) {
                        if (callback != null) {
                            callback.onBindFail(errorCode, message);
                        }
                    }

                    @Override
                    public void onNext(List<Member> data) {
                        if (callback != null) {
                            callback.onBindSuccess(data);
                        }

                    }
                });

    }

    private void requestMembers(String unionType) {
        ServiceGenerator.createDefaultService(UserApi.class)
                .unbindUnion(Constants.apiHost, unionType)
                .subscribe(new APISubscriber<List<Member>>() {
                    @Override
                    protected void onError(int errorCode, String message, Throwable throwable) {
                        if (callback != null) {
                            callback.onQueryFail(errorCode, message);
                        }
                    }

                    @Override
                    public void onNext(List<Member> data) {
                        if (callback != null) {
                            callback.onQuerySuccess(data);
                        }

                    }
                });
    }


    /**
     * The query pair answers bindThirdParty; the bind pair answers authorize, including the local
     * codes -10001 to -10003.
     */
    public interface Callback {

        void onQuerySuccess(List<Member> members);

        void onQueryFail(int code, String message);

        void onBindSuccess(List<Member> members);

        void onBindFail(int code, String message);
    }
}
