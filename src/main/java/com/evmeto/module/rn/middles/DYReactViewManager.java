/*
 * Process-wide registry that maps string ids to BaseReactView instances through one eagerly
 * created singleton.
 */
package com.evmeto.module.rn.middles;

import com.evmeto.module.rn.view.BaseReactView;

import java.util.HashMap;

public class DYReactViewManager {

    private static DYReactViewManager instance = new DYReactViewManager();

    private HashMap<String, BaseReactView> views = new HashMap<>();

    public static DYReactViewManager getInstance() {
        return instance;
    }

    public void addView(String id, BaseReactView view) {
        // HashMap.put overwrites an existing id, so the latest view registered under that id wins.
        views.put(id, view);
    }

    public void removeView(String id) {
        views.remove(id);
    }

    public BaseReactView getView(String id) {
        return views.get(id);
    }
}
