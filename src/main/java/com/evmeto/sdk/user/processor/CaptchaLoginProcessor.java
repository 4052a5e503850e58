/*
 * Runs a phone login in two stages: requesting an SMS code, guarded by an interactive captcha when
 * the server asks for one, then logging in with that code. start sends the code request; if the
 * JSON reply carries CODE_NEED_CAPTCHA or CODE_NEED_CAPTCHA_RETRY, startGeeTest shows the
 * GeeTest3Manager challenge and, once validated, resends the request with its results. The
 * codeToken stored by startGeeTest ties the later requests and the final captchaLogin call
 * together. Captcha outcomes go to CaptchaCallback and login outcomes to the inherited
 * LoginCallback, and setSmsCode must be called before submit.
 */
package com.evmeto.sdk.user.processor;

import android.content.Context;
import android.text.TextUtils;

import com.evmeto.lib.geetest.GeeTest3Manager;
import com.evmeto.lib.geetest.bean.GeeTest3SecondValidateBean;
import com.evmeto.sdk.net.ServiceGenerator;
import com.evmeto.sdk.net.callback.APISubscriber;
import com.evmeto.sdk.user.Constants;
import com.evmeto.sdk.user.api.UserApi;
import com.evmeto.sdk.user.bean.LoginBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CaptchaLoginProcessor extends LoginProcessor {
    /**
     * Sent as verType with every code request.
     */
    public static final String VER_TYPE = "v3";
    /**
     * Either code in the reply's error field starts the same challenge path in sendCaptchaRequest.
     */
    public static final int CODE_NEED_CAPTCHA = 1407020000;
    public static final int CODE_NEED_CAPTCHA_RETRY = 1407020001;
    private CaptchaCallback captchaCallback;
    private GeeTest3Manager geeTestManager;

    private String areaCode;
    private String phone;
    private String smsCode;
    /**
     * Null until startGeeTest stores the server's token, then reused by any later start and by
     * captchaLogin.
     */
    private String codeToken;



    public CaptchaLoginProcessor(Context context, String areaCode, String phone, LoginCallback callback, CaptchaCallback captchaCallback) {
        super(context, callback);
        this.areaCode = areaCode;
        this.phone = phone;
        this.captchaCallback = captchaCallback;
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    @Override
    public void start() {
        started = true;

        if (geeTestManager == null) {
            geeTestManager = new GeeTest3Manager(context);
        }
        sendCaptchaRequest(codeToken, null);
    }



    @Override
    public void submit() {
        loginWithCode(smsCode);
    }


    @Override
    public void release() {
        super.release();
        geeTestManager = null;
    }



    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    private void startGeeTest(String codeData, final String codeToken) {
        if (geeTestManager == null) {
            return;
        }
        // The token is stored before verification begins, so captchaLogin sends it whether or not
        // the challenge is completed.
        this.codeToken = codeToken;
        geeTestManager.setDelegate(new GeeTest3Manager.GeeTest3Delegate() {
            // Cancelling the challenge leaves the flow idle: no callback fires and no request is
            // sent.
            @Override
            public void onCancel() {

            }

            // The dialog is dismissed on any result; only onValidateSuccess sends a new request.
            @Override
            public void onResult(boolean result) {
                geeTestManager.dismiss();
            }

            @Override
            public void onValidateSuccess(GeeTest3SecondValidateBean geeTest3SecondValidateBean) {
                geeTestManager.dismiss();
                // The three results go under bracketed codeData keys, and addCommonParams adds
                // codeToken, areaCode, phone, bizType and verType to the same map before
                // resending.
                Map<String, String> codeData = new HashMap<>();
                codeData.put("codeData[challenge]", geeTest3SecondValidateBean.getChallenge());
                codeData.put("codeData[validate]",geeTest3SecondValidateBean.getValidate());
                codeData.put("codeData[seccode]", geeTest3SecondValidateBean.getSeccode());
                sendCaptchaRequest(codeToken, codeData);
            }
        });
        geeTestManager.startVerify(codeData);
    }

    private void sendCaptchaRequest(String codeToken, Map<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        // The map is filled in place; a null params becomes a fresh HashMap first.
        params = addCommonParams(codeToken, params);
        ServiceGenerator.createDefaultService(UserApi.class)
                .sendCaptcha(Constants.apiHost, params)
                .subscribe(new APISubscriber<String>() {
                    @Override
                    protected void onError(int errorCode, String message, Throwable throwable) {
                        if (captchaCallback != null) {
                            captchaCallback.onCaptchaFail(errorCode, message);
                        }
                    }

                    @Override
                    public void onNext(String res) {
                        try {
                            JSONObject obj = new JSONObject(res);

                            // 0 means the SMS request succeeded, the two captcha codes start a
                            // challenge, and anything else fails with the server's msg, empty if
                            // absent.
                            int errorCode = obj.getInt("error");
                            String message = obj.optString("msg", "");
                            switch (errorCode) {
                                case 0:
                                    if (captchaCallback != null) {
                                        captchaCallback.onCaptchaSuccess();
                                    }
                                    break;
                                case CODE_NEED_CAPTCHA:
                                case CODE_NEED_CAPTCHA_RETRY:
                                    // getJSONObject and getString throw when a field is absent,
                                    // which ends in the catch block as code -1.
                                    JSONObject data = obj.getJSONObject("data");
                                    String codeToken = data.getString("codeToken");
                                    String codeData = data.getString("codeData");
                                    startGeeTest(codeData, codeToken);
                                    break;
                                default:
                                    if (captchaCallback != null) {
                                        captchaCallback.onCaptchaFail(errorCode, message);
                                    }
                                    break;
                            }

                        } catch (JSONException e) {
                            // A body that is not valid JSON, or that lacks "error" or the data
                            // fields, is reported as a captcha failure.
                            e.printStackTrace();
                            if (captchaCallback != null) {
                                captchaCallback.onCaptchaFail(-1, e.getMessage());
                            }
                        }
                    }
                });
    }

    /**
     * Sends the constructor's areaCode and phone, the code and the current codeToken; nothing is
     * delivered once release has cleared callback.
     */
    private void loginWithCode(String code) {
        ServiceGenerator.createDefaultService(UserApi.class)
                .captchaLogin(Constants.apiHost, areaCode, phone, Constants.bizType, code, codeToken)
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
     * Returns the same map it was given; codeToken is put only when non-empty, so the first
     * request, with a null token, omits that key.
     */
    private Map<String, String> addCommonParams(String codeToken, Map<String, String> params) {
        if (!TextUtils.isEmpty(codeToken)) {
            params.put("codeToken", codeToken);
        }
        params.put("areaCode", areaCode);
        params.put("phone", phone);
        params.put("bizType", Constants.bizType);
        params.put("verType", VER_TYPE);
        return params;
    }


    /**
     * Captcha stage only; cancelling the challenge calls neither method.
     */
    public interface CaptchaCallback {
        void onCaptchaSuccess();

        void onCaptchaFail(int errorCode, String message);
    }
}
