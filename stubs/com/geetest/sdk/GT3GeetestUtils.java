/*
 * Stand-in for the GeeTest v3 captcha SDK (com.geetest.sdk), a hosted captcha service that cannot
 * be had in this build. No captcha can be shown or passed here: every verification ends as if the
 * user closed the captcha, and no validate result is ever produced.
 */
package com.geetest.sdk;

import android.content.Context;

public class GT3GeetestUtils {

    /**
     * How a captcha ends.
     */
    public interface GT3Listener {
        /**
         * The captcha was passed. result is a JSON object with geetest_challenge,
         * geetest_validate and geetest_seccode.
         */
        void onDialogResult(String result);

        /**
         * The captcha was closed without being passed.
         */
        void onClosed();
    }

    private final Context context;

    public GT3GeetestUtils(Context context) {
        this.context = context;
    }

    /**
     * Would show the captcha for gt and challenge (online tells whether GeeTest's servers are up).
     * Nothing can be shown here, so the captcha closes at once without a result.
     */
    public void startCaptcha(String gt, String challenge, boolean online, GT3Listener listener) {
        if (listener != null) {
            listener.onClosed();
        }
    }

    /**
     * Closes the captcha dialog; none is ever open here.
     */
    public void dismissGeetestDialog() {
    }
}
