/*
 * Builds the URLs of the app's H5 pages and sends the module's captcha, task, sign-state, lottery
 * and noble-switch requests through a default H5API service from ServiceGenerator. Most URL
 * builders follow one pattern. They start from UserUtil.getNetParams() or a new list and append
 * page-specific parameters. They then pass a path ending in '?' to
 * DYEncryptionUtil.buildEncodedUrl and prefix the result with a host and '/'. The host strings are
 * copied from DYHostAPI into static fields when the class is initialised, while the request
 * helpers and getWelcomeUrlId63 read DYHostAPI directly.
 */
package com.evmeto.module.h5.net;

import android.content.Context;
import android.text.TextUtils;

import com.evmeto.lib.utils.DYAppUtils;
import com.evmeto.lib.utils.DYUUIDUtils;
import com.evmeto.module.h5.utils.BitmapCallback;
import com.evmeto.module.h5.utils.UserUtil;
import com.evmeto.sdk.dot.PointManager;
import com.evmeto.sdk.net.DYHostAPI;
import com.evmeto.sdk.net.ServiceGenerator;
import com.evmeto.sdk.net.bean.SdkNetParameterBean;
import com.evmeto.sdk.net.callback.APISubscriber;
import com.evmeto.sdk.net.utils.DYEncryptionUtil;
import com.orhanobut.logger.MasterLog;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

import tv.douyu.misc.util.WebPageType;
import tv.douyu.model.bean.NobleSendSwitchBean;
import tv.douyu.model.bean.SignResponseBean;

public class MH5APIHelper {

    public static final String gongPageUrl = "https://www.live-platform.example/cms/gong/201904/24/10231.shtml";

    /**
     * Copies of the DYHostAPI domains taken once at class initialisation; they are public and
     * non-final, so assigning one redirects every builder that uses it, and if DYHostAPI's fields
     * change later these copies keep the old values.
     */
    public static String mainHost = DYHostAPI.mainDomain;
    public static String appHost = DYHostAPI.appH5Domain;
    public static String h5Host = DYHostAPI.h5Domain;
    public static String tokenHost = DYHostAPI.tokenDomain;
    public static String protocolHost = DYHostAPI.protocolDomain;

    /**
     * Posts a lottery chance to the h5 domain with the user id as token and game_id and ch_type as
     * form fields; the outcome is only logged, so the caller gets no success or failure signal.
     */
    public static void sendAddChance(Context context, String game_id, String ch_type){

        ServiceGenerator.createDefaultService(H5API.class).postAddChance(DYHostAPI.h5Domain, UserUtil.getUid(), game_id, ch_type).subscribe(new APISubscriber() {
            @Override
            protected void onError(int i, String s, Throwable throwable) {
                MasterLog.g("-addChance发送失败:" + s);
            }

            @Override
            public void onNext(Object o) {
                // The endpoint is declared as Observable<String>, so the raw subscriber's Object
                // is cast back to String here.
                onAddChanceResult((String) o);
            }

            public void onAddChanceResult(String rs) {
                MasterLog.g("-addChance发送成功");
            }
        });
    }

    /**
     * The user id fills both the token query parameter and the token form field, code is sent as
     * key, and the BitmapCallback receives the response asynchronously through enqueue.
     */
    public static void requestCaptchaWithToken(Context context, String code, BitmapCallback callback) {
        ServiceGenerator.createDefaultService(H5API.class).getCaptchaWithToken(DYHostAPI.tokenDomain,
                UserUtil.getUid(), code, UserUtil.getUid()).enqueue(callback);
    }

    /**
     * Sends to the check_operation endpoint on the token domain with czd as the code query
     * parameter and the device token in the User-Device header; the user id fills both token
     * slots.
     */
    public static void claimTaskReward(Context context,String key, String code, String czd,
                                       APISubscriber<String> subscriber) {
        ServiceGenerator.createDefaultService(H5API.class).postCheckOperation(DYHostAPI.tokenDomain,DYEncryptionUtil.getDeviceToken(),
                UserUtil.getUid(), key, czd, UserUtil.getUid()).subscribe(subscriber);
    }

    /**
     * Asks the token domain for the sign state of key, sending the device token as a header and
     * the user id as the form token; the subscriber receives the SignResponseBean or the error.
     */
    public static void checkSignState(String key, APISubscriber<SignResponseBean> subscriber) {
        ServiceGenerator.createDefaultService(H5API.class).getSignState(DYHostAPI.tokenDomain, DYEncryptionUtil.getDeviceToken(),
                key, UserUtil.getUid()).subscribe(subscriber);
    }
    /**
     * The host argument is sent as the key query parameter, while the request host is always
     * DYHostAPI.tokenDomain; hd is fixed to "0".
     */
    public static void requestCaptcha(Context context, String host, BitmapCallback callback) {


        ServiceGenerator.createDefaultService(H5API.class).getCaptcha(DYHostAPI.tokenDomain, UserUtil.getUid(),
                host, "0", UserUtil.getUid()).enqueue(callback);

    }


    /**
     * Sends to the nc_taskreward endpoint with roomid fixed to "0", the token argument as tid, and
     * the user id as both the query and the form token.
     */
    public static void checkOperation(Context context, String key, String code, String token, APISubscriber<String> subscriber) {
        ServiceGenerator.createDefaultService(H5API.class).postTaskReward(DYHostAPI.tokenDomain, DYEncryptionUtil.getDeviceToken(),
                key, code, "0", token, UserUtil.getUid(), UserUtil.getUid()).subscribe(subscriber);
    }



    /**
     * Appends isHalf, tabId and confId to the net params, then adds introType only for tabId 2
     * with introType 1 or 2, and teamId only when non-empty. For example, tabId 2, introType 3 and
     * an empty teamId add just isHalf=1 or 0, tabId=2 and confId.
     */
    public static String getTournamentDetailUrl(String urlPath, boolean isHalf, int tabId, String confId, int introType, String teamId) {
        // The list from getNetParams is appended to directly, so it has to be mutable or the add
        // calls throw.
        List<SdkNetParameterBean> netParams = UserUtil.getNetParams();
        netParams.add(new SdkNetParameterBean("isHalf", isHalf ? "1" : "0"));
        netParams.add(new SdkNetParameterBean("tabId", String.valueOf(tabId)));
        netParams.add(new SdkNetParameterBean("confId", confId));
        if (tabId == 2 && (introType == 1 || introType == 2)) {
            netParams.add(new SdkNetParameterBean("introType", String.valueOf(introType)));
        }
        if (!TextUtils.isEmpty(teamId)) {
            netParams.add(new SdkNetParameterBean("teamId", teamId));
        }
        String url = h5Host + "/" + DYEncryptionUtil.buildEncodedUrl(urlPath, netParams, null);
        MasterLog.g(TAG, "getTournamentDetailUrl url:" + url);
        return url;
    }

    private static final String TAG = "APIHelper";
    /**
     * Builds its own list, so unlike getTaskUrlId90 it carries only token, id 90 and isAnchor 1
     * instead of the full net params.
     */
    public static String getAnchorTaskUrl() {
        ArrayList<SdkNetParameterBean> netParams = new ArrayList<>();
        netParams.add(new SdkNetParameterBean("token", UserUtil.getUid()));
        netParams.add(new SdkNetParameterBean("id", "90"));
        netParams.add(new SdkNetParameterBean("isAnchor", "1"));
        String url = h5Host + "/" + DYEncryptionUtil.buildEncodedUrl("h5nc/welcome/to?", netParams, null);
        MasterLog.g(TAG, "getTaskUrl url:" + url);
        return url;
    }

    /**
     * 福利任务Url
     * @return
     */
    public static String getTaskUrlId33() {
        // Only token, id 33 and type 1 are sent; the net params are not included.
        ArrayList<SdkNetParameterBean> netParams = new ArrayList<>();
        netParams.add(new SdkNetParameterBean("token", UserUtil.getUid()));
        netParams.add(new SdkNetParameterBean("id", "33"));
        netParams.add(new SdkNetParameterBean("type", "1"));
        String url = h5Host + "/" + DYEncryptionUtil.buildEncodedUrl("h5nc/welcome/to?", netParams, null);
        return url;
    }

    /**
     * Accepts any number of extra parameters; a null array or null entries are skipped, so a call
     * with no arguments encodes an empty parameter list.
     */
    public static String getAuthorRankTokenUrl(SdkNetParameterBean... beans) {
        List<SdkNetParameterBean> netParams = new ArrayList<>();
        if (beans != null) {
            for (SdkNetParameterBean bean : beans) {
                if (bean != null) {
                    netParams.add(bean);
                }
            }
        }
        String url = h5Host + "/" + DYEncryptionUtil.buildEncodedUrl("h5/pet/authorRankToken?", netParams, null);
        return url;
    }

    /**
     * 福利任务Url
     * @return
     */
    public static String getTaskUrlId90() {
        // Net params plus id 90 on the lowercase h5nc path; getSprintTopUrl, getWelcomeToId57Url
        // and getTaskUrlId62 follow the same shape with ids 69, 57 and 62.
        List<SdkNetParameterBean> netParams = UserUtil.getNetParams();
        netParams.add(new SdkNetParameterBean("id", "90"));
        String url = h5Host + "/" + DYEncryptionUtil.buildEncodedUrl("h5nc/welcome/to?", netParams, null);
        MasterLog.g(TAG, "getTaskUrl url:" + url);
        return url;
    }

    /**
     *  新人主播任务
     * @return
     */
    public static String getSprintTopUrl() {
        List<SdkNetParameterBean> netParams = UserUtil.getNetParams();
        netParams.add(new SdkNetParameterBean("id", "69"));
        String url = h5Host + "/" + DYEncryptionUtil.buildEncodedUrl("h5nc/welcome/to?", netParams, null);
        MasterLog.g(TAG, "getSprintTopUrl url:" + url);
        return url;
    }

    /**
     * With hasParams true, the id, did, stn and av entries are appended to the list from
     * getNetParams itself; with false they are the only parameters. av is "v" followed by the
     * version name, so version 6.1.0 gives v6.1.0.
     */
    public static String getWelcomeUrl(String id, boolean hasParams) {
        List<SdkNetParameterBean> sdkNetParameterBeans;
        if (hasParams) {
            sdkNetParameterBeans = UserUtil.getNetParams();
        } else {
            sdkNetParameterBeans = new ArrayList<SdkNetParameterBean>();
        }
        sdkNetParameterBeans.add(new SdkNetParameterBean("id", id));
        sdkNetParameterBeans.add(new SdkNetParameterBean("did", DYUUIDUtils.getUUID()));
        sdkNetParameterBeans.add(new SdkNetParameterBean("stn", PointManager.getInstance().getStn()));
        sdkNetParameterBeans.add(new SdkNetParameterBean("av", "v" + DYAppUtils.getVersionName()));
        // The welcome builders from here down to getWelcomeUrlId63 use the capitalised "H5nc"
        // path, while the task builders above use "h5nc".
        String path = "H5nc/welcome/to?";
        String queryString = DYEncryptionUtil.buildEncodedUrl(path, sdkNetParameterBeans, null);
        return h5Host + "/" + queryString;
    }

    /**
     * Copies each net param into a new bean so the list returned by getNetParams is not modified,
     * and treats a null list as empty. The caller's beans are appended after id, did, stn and av
     * without null or duplicate checks, so passing another "id" bean yields two id entries.
     */
    public static String getWelcomeUrlWithList(String id, boolean hasParams, List<SdkNetParameterBean> bean) {
        List<SdkNetParameterBean> sdkNetParameterBeans = new ArrayList<SdkNetParameterBean>();
        if (hasParams) {
            List<SdkNetParameterBean> sdkNetParameterBeanList = UserUtil.getNetParams();
            if (sdkNetParameterBeanList != null) {
                for (SdkNetParameterBean ncNetParameterBean : sdkNetParameterBeanList) {
                    sdkNetParameterBeans.add(new SdkNetParameterBean(ncNetParameterBean.key, ncNetParameterBean.value));
                }
            }
        }
        sdkNetParameterBeans.add(new SdkNetParameterBean("id", id));
        sdkNetParameterBeans.add(new SdkNetParameterBean("did", DYUUIDUtils.getUUID()));
        sdkNetParameterBeans.add(new SdkNetParameterBean("stn", PointManager.getInstance().getStn()));
        sdkNetParameterBeans.add(new SdkNetParameterBean("av", "v" + DYAppUtils.getVersionName()));
        if (bean != null) {
            sdkNetParameterBeans.addAll(bean);
        }
        String path = "H5nc/welcome/to?";
        String queryString = DYEncryptionUtil.buildEncodedUrl(path, sdkNetParameterBeans, null);
        return h5Host + "/" + queryString;
    }

    /**
     * Same as getWelcomeUrlWithList, but takes varargs and skips a null array and null elements
     * instead of adding them.
     */
    public static String getWelcomeUrlWithParams(String id, boolean hasParams, SdkNetParameterBean... bean) {
        List<SdkNetParameterBean> sdkNetParameterBeans = new ArrayList<SdkNetParameterBean>();
        if (hasParams) {
            List<SdkNetParameterBean> sdkNetParameterBeanList = UserUtil.getNetParams();
            if (sdkNetParameterBeanList != null) {
                for (SdkNetParameterBean ncNetParameterBean : sdkNetParameterBeanList) {
                    sdkNetParameterBeans.add(new SdkNetParameterBean(ncNetParameterBean.key, ncNetParameterBean.value));
                }
            }
        }
        sdkNetParameterBeans.add(new SdkNetParameterBean("id", id));
        sdkNetParameterBeans.add(new SdkNetParameterBean("did", DYUUIDUtils.getUUID()));
        sdkNetParameterBeans.add(new SdkNetParameterBean("stn", PointManager.getInstance().getStn()));
        sdkNetParameterBeans.add(new SdkNetParameterBean("av", "v" + DYAppUtils.getVersionName()));
        if (bean != null) {
            for (SdkNetParameterBean bean1 : bean) {
                if (bean1 != null) {
                    sdkNetParameterBeans.add(bean1);
                }
            }
        }
        String path = "H5nc/welcome/to?";
        String queryString = DYEncryptionUtil.buildEncodedUrl(path, sdkNetParameterBeans, null);
        return h5Host + "/" + queryString;
    }

    /**
     * Uses DYHostAPI.h5Domain directly instead of h5Host, so assigning h5Host does not change this
     * URL; only the net params and id 63 are sent.
     */
    public static String getWelcomeUrlId63() {
        String path = "H5nc/welcome/to?";
        List<SdkNetParameterBean> sdkNetParameterBeans = UserUtil.getNetParams();
        sdkNetParameterBeans.add(new SdkNetParameterBean("id", "63"));
        String queryString = DYEncryptionUtil.buildEncodedUrl(path, sdkNetParameterBeans, null);
        return DYHostAPI.h5Domain + "/" + queryString;
    }

    /**
     * 更改登录密码
     */
    public static String getChangePasswordSuccessUrl() {
        // Unlike getChangePasswordWebUrl, this URL carries no net params.
        String url = appHost + "/change_password_success";
        MasterLog.g(TAG, "getChangePasswordWebUrl:" + url);
        return url;
    }

    /**
     * 更改登录密码
     */
    public static String getChangePasswordWebUrl() {
        List<SdkNetParameterBean> netParams = UserUtil.getNetParams();
        String path = DYEncryptionUtil.buildEncodedUrl("change_password?", netParams, null);
        String url = appHost + "/" + path;
        MasterLog.g(TAG, "getChangePasswordWebUrl url:" + url);
        return url;
    }

    /**
     * 实名认证
     */
    public static String getCheckUserNameUrl() {
        // The main host gets an /api/ segment before the encoded identH5 path.
        List<SdkNetParameterBean> netParams = UserUtil.getNetParams();
        String path = DYEncryptionUtil.buildEncodedUrl("identH5/welcome/1?", netParams, null);
        String url = mainHost + "/api/" + path;
        MasterLog.g(TAG, "getCheckUserNameUrl url:" + url);
        return url;
    }

    /**
     * 我的认证门票
     */
    public static String getTicketUrl() {
        // Jump page 3 under /h5mobile/ on the main host; getRecruitAnchorH5Url uses the same
        // layout with page 5.
        List<SdkNetParameterBean> netParams = UserUtil.getNetParams();
        String path = DYEncryptionUtil.buildEncodedUrl("welcome/jump/3?", netParams, null);
        String url = mainHost + "/h5mobile/" + path;
        MasterLog.g("tag", "getTicketUrl url:" + url);
        return url;
    }

    public static String getRecruitAnchorH5Url() {
        List<SdkNetParameterBean> netParams = UserUtil.getNetParams();
        String path = DYEncryptionUtil.buildEncodedUrl("welcome/jump/5?", netParams, null);
        String url = mainHost + "/h5mobile/" + path;
        MasterLog.g(TAG, "getRecruitAnchorH5 url:" + url);
        return url;
    }

    /**
     * 兑换专区
     */
    public static String getCdkeyExchangeCenterUrl() {
        List<SdkNetParameterBean> netParams = UserUtil.getNetParams();
        // Encoded directly under the main host root, with no /api/ or /h5mobile/ segment.
        String path = DYEncryptionUtil.buildEncodedUrl("member/yccdkeyapp/h5?", netParams, null);
        String url = mainHost + "/" + path;
        MasterLog.g("=========", "getCdkeyExchangeCenterUrl:" + url);
        return url;

    }

    /**
     * Fixed CMS content page on the app host, with no user parameters.
     */
    public static String getHelperUrl() {
        String url = appHost + "/getCmsContent/3118";
        MasterLog.g(TAG, "getHelperUrl url:" + url);
        return url;
    }

    public static String getFindPasswordUrl() {
        // The query string is written out literally rather than built with buildEncodedUrl, so no
        // net params are attached.
        String url = mainHost + "/member/findpassword?mobile=true&client_sys=android";
        return url;
    }

    /**
     * A null or empty uid drops the uid parameter and leaves WebPageType.AUTHOR_DETAIL to build
     * its URL without arguments.
     */
    public static String getAuthorDetailUrl(String uid) {
        if (!TextUtils.isEmpty(uid)) {
            return WebPageType.AUTHOR_DETAIL.getUrl(new SdkNetParameterBean("uid", uid));
        } else {
            return WebPageType.AUTHOR_DETAIL.getUrl();
        }
    }

    /**
     * fans badge url
     * @return
     */
    public static String getFansBadgeUrl() {
        // Net params only, on the fansbadge description page of the h5 host.
        List<SdkNetParameterBean> netParams = UserUtil.getNetParams();
        String path = "h5/fansbadge/fansSysDescPage?";
        String url = h5Host + "/" + DYEncryptionUtil.buildEncodedUrl(path,
                netParams, null);
        return url;
    }

    public static String getNoblePrivilegeUrl(String pid) {
        // pid is passed on as given, with no empty check.
        return WebPageType.NOBLE_PRIVILEGE.getUrl(new SdkNetParameterBean("pid", pid));
    }

    /**
     * 用户服务协议
     */
    public static String getProtocolClientUrl() {
        // Both agreement pages share protocolHost and differ only in the last path segment.
        String url = protocolHost + "/protocal/client";
        return url;
    }

    /**
     * 隐私政策
     */
    public static String getPrivacyProtocolUrl() {
        String url = protocolHost + "/protocal/privacy";
        return url;
    }

    /**
     * Plain page URLs on the h5 host with no parameters; the H5 and h5 casing of the two paths is
     * kept as written.
     */
    public static String getSpeechIndexUrl() {
        String url = h5Host + "/H5/speech/index";
        return url;
    }

    public static String getLiveSocialSpecificationUrl() {
        String url = h5Host + "/h5/livesocial/specification";
        return url;
    }

    /**
     * Encodes first and prefixes the host afterwards, which gives the same result shape as the
     * other welcome task URLs, here with id 57.
     */
    public static String getWelcomeToId57Url() {
        List<SdkNetParameterBean> netParams = UserUtil.getNetParams();
        netParams.add(new SdkNetParameterBean("id", "57"));
        String url = DYEncryptionUtil.buildEncodedUrl("h5nc/welcome/to?", netParams, null);
        url = h5Host + "/" + url;
        return url;
    }

    public static String getTaskUrlId62() {
        List<SdkNetParameterBean> netParams = UserUtil.getNetParams();
        netParams.add(new SdkNetParameterBean("id", "62"));
        String url = h5Host + "/" + DYEncryptionUtil.buildEncodedUrl("h5nc/welcome/to?", netParams, null);
        MasterLog.g(TAG, "getTaskUrl url:" + url);
        return url;
    }

    /**
     * ename always becomes cid2, and cate2Ename is sent as cid3 only when non-empty; for example
     * ("lol", "") gives only cid2=lol, while ("lol", "x") also adds cid3=x.
     */
    public static String getSubscribeUrl(String ename, String cate2Ename) {
        if (TextUtils.isEmpty(cate2Ename)) {
            return WebPageType.SUBSCRIBE.getUrl(new SdkNetParameterBean("cid2", ename));
        } else {
            return WebPageType.SUBSCRIBE.getUrl(new SdkNetParameterBean("cid2", ename),new SdkNetParameterBean("cid3",cate2Ename));
        }
    }

    /**
     * Returns the Subscription so the caller can unsubscribe later; the switch is read from the
     * resource domain, not from h5Host.
     */
    public static Subscription subscribeNobleSendSwitch(APISubscriber<NobleSendSwitchBean> subscriber) {
        return ServiceGenerator.createDefaultService(H5API.class).getNobleSendSwitch(DYHostAPI.resourceDomain).subscribe(subscriber);
    }

}
