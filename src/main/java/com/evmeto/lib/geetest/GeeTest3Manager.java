package com.evmeto.lib.geetest;

import android.content.Context;
import android.text.TextUtils;

import com.evmeto.lib.geetest.bean.GeeTest3SecondValidateBean;
import com.geetest.sdk.GT3GeetestUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs a GeeTest v3 captcha from the data the app's server sends with a captcha-needed error,
 * and reports the outcome to a {@link GeeTest3Delegate}.
 */
public class GeeTest3Manager {

    private final GT3GeetestUtils geetestUtils;
    private GeeTest3Delegate delegate;

    public GeeTest3Manager(Context context) {
        geetestUtils = new GT3GeetestUtils(context);
    }

    /**
     * Replaces any earlier delegate; set it before startVerify.
     */
    public void setDelegate(GeeTest3Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Shows the captcha. codeData is the server's JSON object with gt, challenge and success
     * (1 when GeeTest's servers are up). Data that can't be read ends as a failed result.
     */
    public void startVerify(String codeData) {
        String gt;
        String challenge;
        boolean online;
        try {
            JSONObject json = new JSONObject(codeData);
            gt = json.getString("gt");
            challenge = json.getString("challenge");
            online = json.optInt("success", 1) == 1;
        } catch (JSONException e) {
            if (delegate != null) {
                delegate.onValidateResult(false);
            }
            return;
        }
        geetestUtils.startCaptcha(gt, challenge, online, new GT3GeetestUtils.GT3Listener() {
            @Override
            public void onDialogResult(String result) {
                handleDialogResult(result);
            }

            @Override
            public void onClosed() {
                if (delegate != null) {
                    delegate.onCancel();
                }
            }
        });
    }

    /**
     * Closes the captcha dialog.
     */
    public void dismiss() {
        geetestUtils.dismissGeetestDialog();
    }

    /**
     * A result missing any of the three fields counts as failed; otherwise the pass is reported,
     * followed by the fields for the server's second validation.
     */
    private void handleDialogResult(String result) {
        if (delegate == null) {
            return;
        }
        GeeTest3SecondValidateBean bean = null;
        try {
            JSONObject json = new JSONObject(result);
            String challenge = json.optString("geetest_challenge");
            String validate = json.optString("geetest_validate");
            String seccode = json.optString("geetest_seccode");
            if (!TextUtils.isEmpty(challenge) && !TextUtils.isEmpty(validate) && !TextUtils.isEmpty(seccode)) {
                bean = new GeeTest3SecondValidateBean(challenge, validate, seccode);
            }
        } catch (JSONException e) {
            bean = null;
        }
        if (bean == null) {
            delegate.onValidateResult(false);
            return;
        }
        delegate.onValidateResult(true);
        delegate.onSecondValidate(bean);
    }

    /**
     * Outcome of a captcha. The manager calls onValidateResult and onSecondValidate; onResult and
     * onValidateSuccess are the other names callers use for the same two events, reached through
     * the defaults, so a delegate overrides one name of each pair.
     */
    public interface GeeTest3Delegate {

        /**
         * The user closed the captcha without passing it.
         */
        void onCancel();

        /**
         * Whether the captcha was passed.
         */
        default void onValidateResult(boolean isSuccess) {
            onResult(isSuccess);
        }

        /**
         * The captcha was passed; bean holds the fields for the server's second validation.
         */
        default void onSecondValidate(GeeTest3SecondValidateBean bean) {
            onValidateSuccess(bean);
        }

        /**
         * Other name of {@link #onValidateResult(boolean)}.
         */
        default void onResult(boolean result) {
        }

        /**
         * Other name of {@link #onSecondValidate(GeeTest3SecondValidateBean)}.
         */
        default void onValidateSuccess(GeeTest3SecondValidateBean bean) {
        }
    }
}
