/*
 * Activity that only inflates the setting layout, plus two private clipboard helpers: one puts the
 * fixed plain text "123456" on the primary clip, the other logs the text of the first item of the
 * current primary clip.
 */
package com.evmeto.tribe.module.setting.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.evmeto.tribe.module.setting.R;

public class SettingTestActivity extends AppCompatActivity {

    private static final String TAG = SettingTestActivity.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tribe_setting_activity);
    }

    private void copyTestText() {
        Log.d(TAG,"copy ...");
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(null,"123456");
        clipboard.setPrimaryClip(clip);
    }

    private void pasteClipboardText() {
        Log.d(TAG,"copy ...");
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = clipboard.getPrimaryClip();
        // An empty clipboard, meaning no primary clip or a clip with zero items, logs nothing.
        if (clipData != null && clipData.getItemCount() > 0) {
            // getText can be null for an item without text; string concatenation then logs "null".
            CharSequence text = clipData.getItemAt(0).getText();
            Log.d(TAG,"paste with text : " + text);
        }
    }

}
