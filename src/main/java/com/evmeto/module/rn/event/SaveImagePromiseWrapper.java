package com.evmeto.module.rn.event;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.UiThreadUtil;

import de.greenrobot.event.EventBus;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class SaveImagePromiseWrapper implements Serializable {

    private Promise mPromise;
    private String img;
    private int type;
    private boolean mIsReleased;

    public SaveImagePromiseWrapper(@NotNull Promise promise, String img, int type) {
        super();
        mPromise = promise;
        this.img = img;
        this.type = type;
        // The constructor passes this object to EventBus a(...), keeping the promise, img and type
        // together. release later passes it to d(...).
        EventBus.getDefault().a(SaveImagePromiseWrapper.this);
    }

    public void release() {
        // Set at once. The d(...) call is posted to the UI thread, so release may be called from
        // any thread.
        mIsReleased = true;
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().d(SaveImagePromiseWrapper.this);
            }
        });
    }

}
