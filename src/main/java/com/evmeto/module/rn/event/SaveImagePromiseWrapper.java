package com.evmeto.module.rn.event;

import com.evmeto.api.h5.event.SaveImageEvent;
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
        // The constructor registers this object on EventBus, keeping the promise, img and type
        // together. release later unregisters it.
        EventBus.getDefault().register(SaveImagePromiseWrapper.this);
    }

    /**
     * The save of this image ended: JS gets whether it succeeded, once.
     */
    public void onEventMainThread(SaveImageEvent event) {
        if (!mIsReleased && event.type == type && img != null && img.equals(event.img)) {
            mPromise.resolve(event.success);
            release();
        }
    }

    public void release() {
        // Set at once. The unregister is posted to the UI thread, so release may be called from
        // any thread.
        mIsReleased = true;
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().unregister(SaveImagePromiseWrapper.this);
            }
        });
    }

}
