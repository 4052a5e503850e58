package com.evmeto.lib.utils.handler;

import android.os.Handler;
import android.os.Looper;

/**
 * A main-thread handler made by DYMagicHandlerFactory. When it is bound to an activity, all of its
 * pending messages and callbacks are dropped once that activity is destroyed.
 */
public class DYMagicHandler extends Handler {

    DYMagicHandler() {
        super(Looper.getMainLooper());
    }
}
