/*
 * H5WebActivity variant whose orientation follows the activity beneath it instead of the
 * isLandscape extra. startTransPage writes the same extras as H5WebActivity.startFullPage but
 * targets this class, and openTransPage is its fixed-argument shortcut.
 */
package tv.douyu.view.activity.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.evmeto.lib.base.DYEnvConfig;

import tv.douyu.misc.util.WebPageType;

/**
 * 方向跟随下层页面的h5
 */

public class H5WebTransActivity extends H5WebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

     }

    @Override
    public void applyOrientation() {
        // SCREEN_ORIENTATION_BEHIND takes the orientation of the activity directly below in the
        // stack; this replaces the base portrait or landscape choice made before super.onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
    }

    /**
     * @param context
     * @param title   标题
     * @param url     链接
     *                <p>
     *                打开H5页面（不需要自适应标题）
     */
    public static void openTransPage(Context context, String title, String url) {
        // No page type, no auto title, default color -1, back, jump and reload on, sharing off.
        startTransPage(context, title, url, null, false, -1, true, true, true, false);
    }

    public static void startTransPage(Context context, String title, String url, WebPageType pageType, boolean autoTitle, int color, boolean goback, boolean isJumpintent, boolean isReload, boolean isShare) {
        Intent intent = new Intent(context != null ? context : DYEnvConfig.appContext, H5WebTransActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("type", pageType);
        intent.putExtra("title_color", color);
        intent.putExtra("auto_title", autoTitle);
        intent.putExtra("goback", goback);
        intent.putExtra("jump_activity", isJumpintent);
        intent.putExtra("reloadOnLogin", isReload);
        intent.putExtra("isSupportShare", isShare);
        // A null or non-Activity context gets FLAG_ACTIVITY_NEW_TASK, and a null one falls back to
        // the application context.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (context == null) {
            DYEnvConfig.appContext.startActivity(intent);
        } else {
            context.startActivity(intent);
        }
    }
}
