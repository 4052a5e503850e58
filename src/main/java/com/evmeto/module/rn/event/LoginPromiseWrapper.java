package com.evmeto.module.rn.event;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.UiThreadUtil;

import de.greenrobot.event.EventBus;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class LoginPromiseWrapper implements Serializable {

    private Promise mPromise;
    private boolean mIsReleased;

    public LoginPromiseWrapper(@NotNull Promise promise) {
        super();
        mPromise = promise;
        // The constructor registers this object on EventBus. release later unregisters it.
        EventBus.getDefault().register(LoginPromiseWrapper.this);
    }

    public void release() {
        // Set at once, before the posted unregister runs on the UI thread.
        mIsReleased = true;
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().unregister(LoginPromiseWrapper.this);
            }
        });
    }

}
