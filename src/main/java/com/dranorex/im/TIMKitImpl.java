/*
 * Wraps the Tencent IM SDK for IMKit. init starts the SDK with the app id and installs one shared
 * message listener. login and logout forward to TIMManager, turn its callbacks into IMKitCallBack
 * calls and set IMKit.loggedIn. The message listener fans each batch of new messages out to the
 * registered IMEventListeners: it first raises onGroupTipsEvent for each message whose first
 * element is a group tip, then passes on the whole batch.
 */
package com.dranorex.im;

import android.content.Context;

import com.dranorex.im.base.IMEventListener;
import com.dranorex.im.base.IMKitCallBack;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMGroupTipsElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMSdkConfig;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The IM kit over the Tencent IM SDK: starts the SDK, logs in and out (keeping
 * {@link IMKit#loggedIn}) and passes the SDK's new messages, and the group events among them, on
 * to the IM event listeners.
 */
public class TIMKitImpl {

    /**
     * Copy-on-write, so adding or removing a listener during delivery does not disturb the loop in
     * messageListener; addIMEventListener refuses null and duplicates.
     */
    private static final List<IMEventListener> listeners = new CopyOnWriteArrayList<>();

    private static final TIMMessageListener messageListener = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> msgs) {
            for (IMEventListener listener : listeners) {
                for (TIMMessage msg : msgs) {
                    // Only the first element is checked; a tip element later in a message is not
                    // reported as a group event.
                    if (msg.getElementCount() > 0 && msg.getElement(0) instanceof TIMGroupTipsElem) {
                        listener.onGroupTipsEvent((TIMGroupTipsElem) msg.getElement(0));
                    }
                }
                // The full batch, tips included, still goes to onNewMessages after the tip events.
                listener.onNewMessages(msgs);
            }
            // Returns false, which leaves the messages to any other message listeners registered
            // with the SDK.
            return false;
        }
    };

    public static void init(Context context, int sdkAppId) {
        TIMManager.getInstance().init(context, new TIMSdkConfig(sdkAppId));
        // Started once per process in the app; a second start keeps one listener.
        TIMManager.getInstance().removeMessageListener(messageListener);
        TIMManager.getInstance().addMessageListener(messageListener);
    }

    public static void login(String userId, String userSig, final IMKitCallBack callBack) {
        TIMManager.getInstance().login(userId, userSig, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                // IMKit.loggedIn is left unchanged on failure.
                callBack.onError("login", code, desc);
            }

            @Override
            public void onSuccess() {
                // Set only on success, before the caller is told.
                IMKit.loggedIn = true;
                callBack.onSuccess(null);
            }
        });
    }

    public static void logout(final IMKitCallBack callBack) {
        // Cleared before the SDK call, so the kit reports logged out even if the SDK's logout then
        // fails.
        IMKit.loggedIn = false;
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                callBack.onError("logout", code, desc);
            }

            @Override
            public void onSuccess() {
                callBack.onSuccess(null);
            }
        });
    }

    public static void addIMEventListener(IMEventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeIMEventListener(IMEventListener listener) {
        listeners.remove(listener);
    }
}
