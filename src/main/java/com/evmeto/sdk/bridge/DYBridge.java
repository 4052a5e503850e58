/*
 * Base bridge whose handleBridgeMessage passes the subclass's type and the call details to the
 * static DYBridgeMsgHandler.dispatch.
 */
package com.evmeto.sdk.bridge;

import android.content.Context;

import java.util.Map;

public abstract class DYBridge {

    public static final String KEY_EVENT_ID = "eventId";
    private DYBridgeMsgHandler mMsgHandler = new DYBridgeMsgHandler();

    public DYBridgeMsgHandler getMsgHandler() {
        return mMsgHandler;
    }

    /**
     * Returns the dispatcher's result, or null on failure.
     */
    public Object handleBridgeMessage(Context context, String clazz, String method, Map params, DYBridgeCallback callback) {
        return DYBridgeMsgHandler.dispatch(getBridgeType(), clazz, method, context, params, callback);
    }

    protected abstract String getBridgeType();

}
