package tv.douyu.view.activity.webview;

import com.orhanobut.logger.MasterLog;

/**
 * Log of the web activities: debug lines, and reports of page errors and console messages.
 */
class WebLog {

    private static final String TAG = "WebLog";

    static void debug(String msg) {
        MasterLog.c(TAG, msg);
    }

    static void report(String msg) {
        MasterLog.f(TAG, msg);
    }
}
