/*
 * Base for login flows: holds the context, LoginCallback and started flag, and leaves isStarted,
 * start and submit to subclasses.
 */
package com.evmeto.sdk.user.processor;

import android.content.Context;

import com.evmeto.sdk.user.bean.LoginBean;

public abstract class LoginProcessor {
    protected Context context;
    protected LoginCallback callback;
    protected boolean started = false;

    public LoginProcessor(Context context, LoginCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    public abstract boolean isStarted();
    public abstract void start();
    public abstract void submit();

    /**
     * Subclasses check callback for null, so responses arriving after release are dropped.
     */
    public void release() {
        context = null;
        callback = null;
    }

    public interface LoginCallback {
        void success(LoginBean data);
        void fail(int errorCode, String message);
    }
}
