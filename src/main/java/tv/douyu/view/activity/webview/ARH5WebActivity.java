/*
 * H5WebActivity variant that hides the refresh button after the base setup and reloads the web
 * view whenever an existing instance receives a new intent. openPage builds its own launch intent
 * with only url, title and auto_title extras.
 */
package tv.douyu.view.activity.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evmeto.lib.base.DYEnvConfig;

/**
 * 页面没有刷新按钮
 */
public class ARH5WebActivity extends H5WebActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the base setup has run before the button is hidden.
        if (this.refreshButton != null) {
            this.refreshButton.setVisibility(View.GONE);
        }
    }

    public static void openPage(Context context, String title, String url, boolean autoTitle) {
        Intent intent = new Intent(context != null ? context : DYEnvConfig.appContext, ARH5WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("auto_title", autoTitle);

        // A null context also fails instanceof, so it and any non-Activity context start the page
        // in a new task.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (context == null) {
            DYEnvConfig.appContext.startActivity(intent);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reloads the web view content when this activity is reused for another launch.
        reloadWebView();
    }
}
