/*
 * Tracks open native activities on a stack of DYNativePage entries and reports pushes and pops to
 * the JS side as navigator events. Activities that are DYReactActivity instances are stacked but
 * never reported. The pop methods finish the activities they remove and apply the given transition
 * animations; removePage drops one entry without finishing it.
 */
package com.evmeto.module.rn.middles;

import android.app.Activity;

import com.evmeto.module.rn.DYReactActivity;
import com.evmeto.module.rn.common.DYRnViewType;
import com.evmeto.module.rn.helper.JsEventHelper;
import com.evmeto.module.rn.middles.model.DYNativePage;
import com.orhanobut.logger.MasterLog;

import java.util.Stack;

/**
 * 原生Activity页面注册。
 */
public class DYPageManager {

    private static DYPageManager instance = new DYPageManager();
    private Stack<DYNativePage> pages;

    private DYPageManager() {
        pages = new Stack<>();
    }

    public static DYPageManager getInstance() {
        return instance;
    }

    private void notifyPageEntered(DYNativePage page) {
        if (!(page.getActivity() instanceof DYReactActivity)) {
            JsEventHelper.sendNavigatorPush(DYRnViewType.NATIVE.getType(),
                    page.getPageName());
        }
    }

    private void notifyPageExited(DYNativePage page) {
        if (!(page.getActivity() instanceof DYReactActivity)) {
            JsEventHelper.sendNavigatorPop(DYRnViewType.NATIVE.getType(),
                    page.getPageName());
        }
    }

    public void pushPage(Activity page) {
        if (pages == null)
            pages = new Stack<DYNativePage>();
        DYNativePage item = new DYNativePage(page);
        // Stack.add always returns true, so every pushed page is reported.
        if (pages.add(item))
            notifyPageEntered(item);
    }

    public Activity getTopActivity() {
        return (pages != null) ? (!pages.empty() ? pages.peek().getActivity() : null) : null;
    }

    public void removePage(Activity page) {
        if (pages == null)
            return;
        // Entries are matched by page name against the activity's toString(). The loop breaks
        // right after a removal, because continuing a for-each over the modified Stack would throw
        // ConcurrentModificationException, so only the first match is removed.
        for (DYNativePage item : pages) {
            if (item.getPageName().equals(page.toString())) {
                if (pages.remove(item)) {
                    notifyPageExited(item);
                    break;
                }
            }
        }
    }

    public void popPage(int enterAnim, int exitAnim) {
        if (pages != null && !pages.isEmpty()) {
            DYNativePage item = pages.pop();
            // The entry is popped whatever its type, but only entries of type 0 are finished and
            // reported.
            if (item.getType() == 0) {
                MasterLog.d("ReactNativeJS", item.getPageName());
                Activity page = item.getActivity();
                if (page != null) {
                    page.finish();
                    // overridePendingTransition is called right after finish so the given
                    // animations apply to this exit.
                    page.overridePendingTransition(enterAnim, exitAnim);
                    notifyPageExited(item);
                }
            }
        }
    }

    public void popToRoot(int enterAnim, int exitAnim) {
        if (pages != null && !pages.isEmpty()) {
            // Pops until a single entry remains, and that bottom entry is left in place.
            while (pages.size() > 1) {
                DYNativePage item = pages.pop();
                MasterLog.d("ReactNativeJS", item.getPageName());
                if (item.getType() == 0) {
                    Activity page = item.getActivity();
                    if (page != null) {
                        page.finish();
                        page.overridePendingTransition(enterAnim, exitAnim);
                        notifyPageExited(item);
                    }
                }
            }
        }
    }

    /**
     * 返回多个页面
     */

    public void popPages(int count, int enterAnim, int exitAnim) {
        if (pages != null && !pages.isEmpty()) {
            while (count > 0 && !pages.isEmpty()) {
                DYNativePage item = pages.pop();
                if (item.getType() == 0) {
                    Activity page = item.getActivity();
                    if (page != null) {
                        page.finish();
                        page.overridePendingTransition(enterAnim, exitAnim);
                        notifyPageExited(item);
                    }
                }
                // count drops for every popped entry, whether finished or not; e.g. count 3 on a
                // two-entry stack pops both entries and stops when the stack is empty.
                count--;
            }
        }
    }
}
