package tv.douyu.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.orhanobut.logger.MasterLog;

/**
 * Decides which urls a page's WebView leaves to the system: web and local urls load in the page,
 * any other scheme (tel:, mailto:, an app's own scheme) is handed to the app that handles it.
 */
public class WebviewOverrideUrlUtil {

    private static final String TAG = "WebviewOverrideUrlUtil";

    /**
     * True when the url was taken away from the WebView (handed to another app, or dropped when
     * no app handles it); false when the WebView should load it.
     */
    public static boolean shouldOverrideUrlLoading(Context context, WebView webView, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        if (scheme == null || scheme.equals("http") || scheme.equals("https") || scheme.equals("file")
                || scheme.equals("about") || scheme.equals("javascript") || scheme.equals("data")) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            MasterLog.f(TAG, "no app for " + url);
        }
        return true;
    }
}
