/*
 * Runs a two-step phone captcha flow for binding a phone or changing it, first on the old number
 * and then on the new one. configure picks the send and verify paths for the action type,
 * sendCaptcha asks the server to send a code, and verifyCaptcha submits the code the user typed.
 * When a send reply carries one of the two captcha error codes, the manager stores the returned
 * codeToken and runs a GeeTest check. After GeeTest's second validation it resends with the
 * challenge, validate and seccode in captchaParams. configure must run before sendCaptcha, and
 * verifyCaptcha reuses the codeToken from the last captcha-needed reply.
 */
package com.evmeto.sdk.user.bind.bindPhone;

import android.content.Context;
import android.support.annotation.IntDef;
import android.support.v4.util.Pair;
import android.util.SparseArray;

import com.evmeto.lib.geetest.GeeTest3Manager;
import com.evmeto.lib.geetest.bean.GeeTest3SecondValidateBean;
import com.evmeto.sdk.net.ServiceGenerator;
import com.evmeto.sdk.net.callback.APISubscriber;
import com.evmeto.sdk.user.Constants;
import com.evmeto.sdk.user.UserKit;
import com.evmeto.sdk.user.api.UserApi;
import com.evmeto.sdk.user.callback.Callback;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户中心 绑定手机号、更换手机号 的请求封装类
 */
public class BindPhoneManager {
    @IntDef({TYPE_BIND_PHONE, TYPE_CHANGE_OLD_PHONE, TYPE_CHANGE_NEW_PHONE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface BindAction {

    }

    public static final int TYPE_BIND_PHONE = 1;
    public static final int TYPE_CHANGE_OLD_PHONE = 2;
    public static final int TYPE_CHANGE_NEW_PHONE = 3;

    // 返回这两个错误码时需先完成极验验证
    public static final int ERROR_CAPTCHA_NEEDED = 1407020000;
    /**
     * handleSendResponse treats this code exactly like ERROR_CAPTCHA_NEEDED.
     */
    public static final int ERROR_CAPTCHA_RETRY = 1407020001;

    /**
     * Sent as the verType form field of sendCaptchaToUrl.
     */
    public static final String API_VERSION = "v3";

    /**
     * Send results and verify results each have a success method and an error method. onSendError
     * receives -1 when the send reply cannot be parsed as JSON.
     */
    public interface ICaptchaCallback{
        public void onSendSuccess();
        public void onSendError(int errorCode, String errorMsg);

        public void onVerifySuccess(String result);
        public void onVerifyError(int errorCode, String errorMsg);
    }
    /**
     * Maps each action type to a pair whose first value is the send path and whose second is the
     * verify path. The map is static, so every instance shares it, and the static block fills it
     * once.
     */
    private static SparseArray<Pair<String, String>> actionUrls = new SparseArray<>();

    /**
     * May be null, and every call site checks it before use.
     */
    private ICaptchaCallback callback;
    private Context context;

    private String verifyUrl;
    private String sendUrl;

    private String phone;
    private String areaCode;
    private String codeToken;
    private int actionType;

    private Map<String, String> captchaParams;
    private GeeTest3Manager geeTestManager;

    static {
        actionUrls.put(TYPE_BIND_PHONE, new Pair<>("/v1/usercenter/bindPhone/sendCaptcha", "/v1/usercenter/bindPhone/bind"));
        actionUrls.put(TYPE_CHANGE_OLD_PHONE, new Pair<>("/v1/usercenter/changePhone/sendOldCaptcha", "/v1/usercenter/changePhone/verifyOldCaptcha"));
        actionUrls.put(TYPE_CHANGE_NEW_PHONE, new Pair<>("/v1/usercenter/changePhone/sendNewCaptcha", "/v1/usercenter/changePhone/verifyNewCaptcha"));
    }

    /**
     * The context is used only to build the GeeTest3Manager lazily.
     */
    public BindPhoneManager(Context context) {
        this.context = context;
    }

    /**
     * Returns this so calls can be chained. It does not reset codeToken or captchaParams, so
     * values from an earlier action on the same instance carry over.
     */
    public BindPhoneManager configure(String areaCode, String phone, @BindAction int type, ICaptchaCallback callback){
        this.areaCode = areaCode;
        this.phone = phone;
        this.actionType = type;
        this.callback = callback;

        // type must be 1, 2 or 3. For any other value the lookup returns null and the access to
        // .first throws a NullPointerException.
        this.sendUrl = actionUrls.get(type).first;
        this.verifyUrl = actionUrls.get(type).second;

        return this;
    }

    /**
     * Created at most once per manager and reused on every GeeTest retry.
     */
    private GeeTest3Manager getGeeTestManager(){
        if(geeTestManager == null){
            geeTestManager = new GeeTest3Manager(context);
        }
        return geeTestManager;
    }

    public void sendCaptcha(){
        // The map is empty on the first send. After a GeeTest pass it holds the three GeeTest
        // values, and nothing here clears them for later sends.
        if(captchaParams == null){
            captchaParams = new HashMap<>();
        }
        ServiceGenerator.createDefaultService(UserApi.class).sendCaptchaToUrl(sendUrl, Constants.apiHost, areaCode, phone, API_VERSION, codeToken, captchaParams)
                .subscribe(new APISubscriber() {
                    @Override
                    public void onNext(Object o) {
                        // The reply arrives as a raw String, and this class reads its error code
                        // itself.
                        handleSendResponse((String) o);
                    }

                    @Override
                    protected void onError(int errorCode, String msg, Throwable throwable) {
                        if(callback != null){
                            callback.onSendError(errorCode, msg);
                        }
                    }

                    public void handleSendResponse(String result){
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // If "error" is missing, getInt throws, and the catch block reports
                            // onSendError(-1, message).
                            int errorCode = jsonObject.getInt("error");
                            String errorMsg = jsonObject.optString("msg", "");

                            // 0 means the code was sent, the two captcha codes start GeeTest, and
                            // any other value goes to onSendError with the server's msg, which
                            // defaults to "".
                            switch (errorCode) {
                                case 0:
                                    if(callback != null){
                                        callback.onSendSuccess();
                                    }
                                    break;
                                case ERROR_CAPTCHA_NEEDED:
                                case ERROR_CAPTCHA_RETRY: {
                                    JSONObject dataJson = jsonObject.getJSONObject("data");
                                    // Stored on the outer instance so that the resend after
                                    // GeeTest and verifyCaptcha both send this token.
                                    BindPhoneManager.this.codeToken = dataJson.getString("codeToken");
                                    String codeData = dataJson.getString("codeData");
                                    // No send callback fires on this path, and the caller hears
                                    // only the outcome of the resend.
                                    validateGeeTest(codeData);
                                    break;
                                }
                                default:
                                    if(callback != null){
                                        callback.onSendError(errorCode, errorMsg);
                                    }
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if(callback != null){
                                callback.onSendError(-1, e.getMessage());
                            }
                        }
                    }
                });
    }

    private void validateGeeTest(String codeData){
        getGeeTestManager().setDelegate(new GeeTest3Manager.GeeTest3Delegate() {
            // Cancelling leaves the flow idle: no callback fires, and the stored codeToken stays.
            @Override
            public void onCancel() {

            }

            @Override
            public void onValidateResult(boolean isSuccess) {
                // This method only closes the dialog, and the resend happens only in
                // onSecondValidate.
                geeTestManager.dismiss();
            }

            @Override
            public void onSecondValidate(GeeTest3SecondValidateBean bean) {
                geeTestManager.dismiss();
                // 带上极验结果重新发送验证码
                captchaParams = new HashMap<>();
                // The map is replaced rather than cleared. Its bracketed keys go out as form
                // fields through @FieldMap together with codeToken.
                captchaParams.put("codeData[challenge]", bean.getChallenge());
                captchaParams.put("codeData[validate]", bean.getValidate());
                captchaParams.put("codeData[seccode]", bean.getSeccode());
                // Resends with the same sendUrl and codeToken, and another captcha-needed reply
                // repeats the cycle.
                sendCaptcha();
            }
        });
        // setDelegate runs first so that results reach this delegate, and each call replaces the
        // previous delegate.
        getGeeTestManager().startVerify(codeData);
    }

    public void verifyCaptcha(String code){
        // The typed code is sent as phoneCaptcha, with the codeToken from the last GeeTest round,
        // or none if no round happened.
        ServiceGenerator.createDefaultService(UserApi.class).verifyCaptchaToUrl(verifyUrl, Constants.apiHost, areaCode, phone, code, codeToken)
                .subscribe(new APISubscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleVerifyResponse((String) o);
                    }

                    @Override
                    protected void onError(int errorCode, String msg, Throwable throwable) {
                        if(callback != null){
                            callback.onVerifyError(errorCode, msg);
                        }
                    }

                    // Any reply that reaches onNext is reported as a success with the raw string,
                    // and the body is not parsed here.
                    public void handleVerifyResponse(String result){
                        if(callback != null){
                            callback.onVerifySuccess(result);
                        }

                        // 绑定或更换为新手机号后刷新用户信息
                        if (actionType == TYPE_BIND_PHONE || actionType == TYPE_CHANGE_NEW_PHONE) {
                            // Only binding a phone or setting the new number changes the user's
                            // phone, so only those steps reload the user info. The null callback
                            // means the reload reports nothing back here.
                            UserKit.loadUserInfo((Callback) null);
                        }
                    }
                });
    }



}
