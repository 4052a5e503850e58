package com.dranorex.module.msgcenter.manager;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Keeps the open chat screen, so a new chat replaces it instead of stacking on it.
 */
public class ChatActivityManager {

    private static final ChatActivityManager instance = new ChatActivityManager();

    private WeakReference<Activity> chatActivity;

    public static ChatActivityManager getInstance() {
        return instance;
    }

    /**
     * Holds the chat screen; null lets go of it, unless the one held is a newer screen that is not
     * closing (an old screen is destroyed after the new one has registered).
     */
    public void setChatActivity(Activity activity) {
        Activity held = chatActivity == null ? null : chatActivity.get();
        if (activity == null && held != null && !held.isFinishing()) {
            return;
        }
        chatActivity = activity == null ? null : new WeakReference<>(activity);
    }

    /** Closes the open chat screen, if any. */
    public void finishChat() {
        Activity activity = chatActivity == null ? null : chatActivity.get();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
        chatActivity = null;
    }
}
