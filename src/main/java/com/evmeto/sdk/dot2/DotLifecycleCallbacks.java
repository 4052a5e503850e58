/*
 * Counts started activities to turn per-activity callbacks into app-level events. The first
 * onActivityCreated fires onAppLaunch once per instance. A start while the count is zero fires
 * onAppForeground, and the stop that brings it back to zero fires onAppExit. Each event goes to
 * the observers in the order they were added, so an observer added later misses events that
 * already fired.
 */
package com.evmeto.sdk.dot2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns activity callbacks into app launch, foreground and background events for the observers,
 * counting the started activities.
 */
class DotLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    private final List<AppStatusObserver> observers = new ArrayList<>();
    private boolean launched;
    private int startedCount;

    DotLifecycleCallbacks(Application application) {
    }

    void addObserver(AppStatusObserver observer) {
        observers.add(observer);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (!launched) {
            launched = true;
            for (AppStatusObserver observer : observers) {
                observer.onAppLaunch();
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment means the test sees the count before this start, so only the 0 to 1 step
        // notifies. For example, two activities started in a row give counts 1 and 2 with a single
        // foreground event.
        if (startedCount++ == 0) {
            for (AppStatusObserver observer : observers) {
                observer.onAppForeground();
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The greater-than-zero check stops a stop with no matching start from making the count
        // negative. A negative count would keep the next start from reaching zero and sending
        // onAppForeground.
        if (startedCount > 0 && --startedCount == 0) {
            for (AppStatusObserver observer : observers) {
                observer.onAppExit();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
