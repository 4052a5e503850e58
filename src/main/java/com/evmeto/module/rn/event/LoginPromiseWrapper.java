package com.evmeto.module.rn.event;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.UiThreadUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class LoginPromiseWrapper implements Serializable {

    private Promise mPromise;
    private boolean mIsReleased;

    public LoginPromiseWrapper(@NotNull Promise promise) {
        super();
        mPromise = promise;
        // The constructor registers this object on EventBus when it has event handler methods. release later unregisters it.
        try {
            EventBus.getDefault().register(LoginPromiseWrapper.this);
        } catch (EventBusException e) {
            // No event handler methods: nothing to register.
        }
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
