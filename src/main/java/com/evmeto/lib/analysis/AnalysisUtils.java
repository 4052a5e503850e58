package com.evmeto.lib.analysis;

import android.content.Context;
import android.os.Process;
import android.os.SystemClock;

import com.evmeto.module.base.manager.DYActivityManager;
import com.orhanobut.logger.MasterLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Local usage analytics: how long each page stays visible and how long the app session lasts,
 * written to the log. No data leaves the device. Safe to call from any thread.
 */
public class AnalysisUtils {

    private static final String TAG = "AnalysisUtils";

    /**
     * Start time (elapsedRealtime) of every page that is visible now, by page name.
     */
    private static final Map<String, Long> PAGE_STARTS = new ConcurrentHashMap<>();

    private static final AtomicInteger RESUMED_ACTIVITIES = new AtomicInteger();

    /**
     * elapsedRealtime when the session began with the first resumed activity; 0 while no session
     * is running.
     */
    private static volatile long sessionStart = 0;

    private AnalysisUtils() {
    }

    /**
     * The page became visible; a later onPageEnd with the same name closes it. The context is the
     * hosting activity and may be null.
     */
    public static void onPageStart(String pageName, Context context) {
        String name = pageName == null ? "" : pageName;
        PAGE_STARTS.put(name, SystemClock.elapsedRealtime());
        MasterLog.d(TAG, "[onPageStart] " + name);
    }

    /**
     * The page is hidden again; logs how long it was visible, e.g. "[onPageEnd] HomeFragment
     * 1520ms". A page without a matching start is logged without a duration.
     */
    public static void onPageEnd(String pageName, Context context) {
        String name = pageName == null ? "" : pageName;
        Long start = PAGE_STARTS.remove(name);
        if (start == null) {
            MasterLog.d(TAG, "[onPageEnd] " + name);
        } else {
            MasterLog.d(TAG, "[onPageEnd] " + name + " " + (SystemClock.elapsedRealtime() - start) + "ms");
        }
    }

    /**
     * An activity was resumed; the first one starts the session.
     */
    public static synchronized void onActivityResume(Context context) {
        if (sessionStart == 0) {
            sessionStart = SystemClock.elapsedRealtime();
            MasterLog.d(TAG, "[session start]");
        }
        RESUMED_ACTIVITIES.incrementAndGet();
        MasterLog.d(TAG, "[onActivityResume] " + nameOf(context));
    }

    /**
     * An activity was paused.
     */
    public static synchronized void onActivityPause(Context context) {
        if (RESUMED_ACTIVITIES.get() > 0) {
            RESUMED_ACTIVITIES.decrementAndGet();
        }
        MasterLog.d(TAG, "[onActivityPause] " + nameOf(context));
    }

    /**
     * The app is exiting: logs the session length and forgets all open pages, so the next
     * resumed activity starts a new session.
     */
    public static synchronized void onAppExit(Context context) {
        long start = sessionStart;
        if (start != 0) {
            MasterLog.d(TAG, "[onAppExit] session " + (SystemClock.elapsedRealtime() - start) + "ms");
        } else {
            MasterLog.d(TAG, "[onAppExit]");
        }
        PAGE_STARTS.clear();
        RESUMED_ACTIVITIES.set(0);
        sessionStart = 0;
    }

    /**
     * Exits the app: finishes every tracked activity, records the exit and kills this process.
     */
    public static void exitApp(Context context) {
        // exitApp(false, ...) also reports onAppExit, so it is not called again here.
        DYActivityManager.getInstance().exitApp(false, context);
        Process.killProcess(Process.myPid());
    }

    private static String nameOf(Context context) {
        return context == null ? "" : context.getClass().getName();
    }
}
