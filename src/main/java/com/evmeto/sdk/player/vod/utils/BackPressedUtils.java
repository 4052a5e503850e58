/*
 * Lets a handler stored as the tag of the activity's content frame claim back presses:
 * dispatchBackPressed returns that OnBackPressedCallback's result, and false when the tag holds
 * anything else or nothing.
 */
package com.evmeto.sdk.player.vod.utils;

import android.app.Activity;
import android.widget.FrameLayout;

import com.evmeto.sdk.player.vod.callback.OnBackPressedCallback;

public class BackPressedUtils {

    public static boolean dispatchBackPressed(Activity activity) {
        FrameLayout contentView = (FrameLayout) activity.findViewById(android.R.id.content);

        Object object = contentView.getTag();

        if (object instanceof OnBackPressedCallback) {

            OnBackPressedCallback callback = (OnBackPressedCallback) contentView.getTag();
            if (callback != null) {
                return callback.onBackPressed();
            }
        }

        return false;
    }
}
