/*
 * Tracks live activities on a stack whose last element is the top, and answers queries about it:
 * the top activity, the topmost player, and whether a main-tagged activity exists or is on top. It
 * can also finish one activity, every activity of a class, or all of them. Callers push with
 * addActivity and drop with removeActivity or finishActivity; an activity's role is read from its
 * IDotClassTypeTag marker interfaces. Most operations lock the stack itself, while getInstance and
 * finishActivitiesByClass also lock the manager.
 */
package com.evmeto.module.base.manager;

import android.app.Activity;
import android.content.Context;

import com.evmeto.lib.analysis.AnalysisUtils;
import com.evmeto.sdk.dot.IDotClassTypeTag;
import com.orhanobut.logger.MasterLog;

import java.util.Iterator;
import java.util.Stack;

public class DYActivityManager {

    private static final String logTag = "ZC_DYActivityManager";

    private static DYActivityManager instance;

    /**
     * Ordered from oldest at index 0 to newest at the end; an activity pushed twice is held twice,
     * and remove() drops only the first copy.
     */
    private Stack<Activity> activityStack;

    private DYActivityManager() {
        activityStack = new Stack<>();
    }

    public static synchronized DYActivityManager getInstance() {
        if (instance == null) {
            instance = new DYActivityManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        // Recreates the stack if it is ever null, so later calls have a lock object.
        if (activityStack == null) {
            activityStack = new Stack<>();
        }
        synchronized (activityStack) {
            activityStack.add(activity);
        }
    }

    /**
     * 播放页
     */
    public Activity getPlayerActivity() {
        if (activityStack != null && !activityStack.isEmpty()) {
            synchronized (activityStack) {
                // Searches from the top down to index 0. The first
                // player found decides the result: null if it is finishing or destroyed, without
                // looking further down.
                for (int i = activityStack.size() - 1; i >= 0; i--) {
                    Activity activity = activityStack.get(i);
                    if (activity instanceof IDotClassTypeTag.IDotPlayerTag) {
                        return !activity.isFinishing() && !activity.isDestroyed() ? activity : null;
                    }
                }
                return null;
            }
        } else {
            return null;
        }
    }

    public Activity getTopActivity() {
        // Stays null when nothing is tracked.
        Activity activity = null;
        if (activityStack != null && !activityStack.isEmpty()) {
            synchronized (activityStack) {
                activity = activityStack.lastElement();
            }
        }
        return activity;
    }

    /**
     * 栈顶是否为主页面
     */
    public boolean isMainActivityOnTop() {
        try {
            Activity activity = this.getTopActivity();
            // instanceof is false for null, so a missing top activity gives false; any exception
            // also gives false.
            return activity != null & activity instanceof IDotClassTypeTag.IDotMainActivityTag;
        } catch (Exception e) {
            return false;
        }
    }

    public void finishTopActivity() {
        if (activityStack != null) {
            synchronized (activityStack) {
                // lastElement throws NoSuchElementException on an empty stack and that reaches the
                // caller, so at least one activity must be tracked.
                Activity activity = activityStack.lastElement();
                if (activity != null) {
                    finishActivity(activity);
                }
            }
        }
    }

    public void finishActivity(Activity activity) {
        if (activityStack != null) {
            synchronized (activityStack) {
                // finish() is called only for an activity that was still in the stack, so an
                // activity not in the stack is left running.
                if (activity != null && activityStack.remove(activity)) {
                    activity.finish();
                }
            }
        }
    }

    public void removeActivity(Activity activity) {
        if (activityStack != null) {
            synchronized (activityStack) {
                if (activity != null) {
                    activityStack.remove(activity);
                }
            }
        }
    }

    /**
     * Matches the exact runtime class, not subclasses. For a stack [A, B, A] and class A, index 0
     * removes the first A and steps back. Index 0 then holds B, and index 1 holds the second A,
     * which is removed, leaving [B].
     */
    public synchronized void finishActivitiesByClass(Class<?> clazz) {
        if (activityStack != null && !activityStack.isEmpty()) {
            synchronized (activityStack) {
                for (int i = 0; i < activityStack.size(); ++i) {
                    Activity activity = activityStack.get(i);
                    if (activity.getClass().equals(clazz)) {
                        this.finishActivity(activity);
                        // the element was removed, so the next one now sits at index i
                        i--;
                    }
                }
            }
        }
    }

    public int getActivityCount() {
        // Reads the size without taking the stack lock; 0 if the stack is null.
        return activityStack == null ? 0 : activityStack.size();
    }

    public void finishAllActivities() {
        if (activityStack != null && !activityStack.isEmpty()) {
            synchronized (activityStack) {
                // Iterates a copy so finishing activities cannot disturb the live stack during the
                // loop; activities are finished oldest first, and the stack is emptied afterwards.
                Stack<Activity> tmpStack = new Stack<>();
                tmpStack.addAll(activityStack);
                Iterator<Activity> iterator = tmpStack.iterator();
                while (iterator.hasNext()) {
                    Activity activity = iterator.next();
                    if (activity != null) {
                        MasterLog.c(logTag, "[finishAllActivity]" + activity);
                        activity.finish();
                    }
                }
                tmpStack.clear();
                activityStack.clear();
            }
        }
    }

    public void exitApp(boolean exitImmediately, Context context) {
        // Any exception from finishing is dropped; the analytics exit hook still runs unless
        // exitImmediately is true.
        try {
            this.finishAllActivities();
        } catch (Exception e) {
        } finally {
            if (!exitImmediately) {
                AnalysisUtils.onAppExit(context);
            }
        }

    }

    /**
     * Scans the whole stack and returns true at the first main-tagged activity at any depth, not
     * just the top.
     */
    public boolean hasMainActivity() {
        synchronized (activityStack) {
            boolean hasMain;
            if (activityStack == null) {
                hasMain = false;
            } else {
                synchronized (activityStack) {
                    Iterator<Activity> iterator = activityStack.iterator();
                    while (iterator.hasNext()) {
                        Activity activity = iterator.next();
                        if (activity instanceof IDotClassTypeTag.IDotMainActivityTag) {
                            return true;
                        }
                    }
                }
                hasMain = false;
            }
            return hasMain;
        }
    }

    /**
     * 返回栈中第一个主页面，没有则返回null
     */
    public Activity getMainActivity() {
        // Iterates from index 0, so with several main-tagged activities the oldest one is
        // returned.
        Activity mainActivity = null;
        synchronized (activityStack) {
            Iterator<Activity> iterator = activityStack.iterator();
            while (iterator.hasNext()) {
                Activity activity = iterator.next();
                if (activity instanceof IDotClassTypeTag.IDotMainActivityTag) {
                    mainActivity = activity;
                    break;
                }
            }
        }
        return mainActivity;
    }

    public boolean isTopMainActivity() {
        synchronized (activityStack) {
            boolean isMain;
            try {
                // An empty stack makes lastElement throw, which is caught and reported as false.
                Activity act = activityStack.lastElement();
                isMain = act instanceof IDotClassTypeTag.IDotMainActivityTag;
                return isMain;
            } catch (Exception e) {
                return false;
            }
        }
    }

    public boolean isTopPlayerActivity() {
        boolean isPlayer = false;
        synchronized (activityStack) {
            // Unlike isTopMainActivity, the exception lastElement throws on an empty stack is not
            // caught here, so callers need at least one tracked activity.
            Activity activity = activityStack.lastElement();
            if (activity instanceof IDotClassTypeTag.IDotPlayerTag) {
                isPlayer = true;
            }
        }
        return  isPlayer;
    }

    public boolean isActivityAlive(Context context) {
        // Any Context that is not an Activity counts as not alive, and so does an activity that is
        // finishing or destroyed.
        return context instanceof Activity ? !((Activity) context).isDestroyed() && !((Activity) context).isFinishing() : false;
    }
}
