/*
 * Creates the item views and copies the itemIndex prop onto each; RCTRecyclerViewAdapter matches
 * that index against row positions when it binds rows.
 */
package com.evmeto.module.rn.nativeviews.recyclerview;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

/**
 * The item views JS puts into an RCTRecyclerView, each with the list position it shows.
 */
public class RCTRecyclerItemViewManager extends ViewGroupManager<RCTRecyclerItemView> {

    @Override
    public String getName() {
        // JS must use the class's simple name, RCTRecyclerItemView, as the component name.
        return RCTRecyclerItemView.class.getSimpleName();
    }

    @Override
    protected RCTRecyclerItemView createViewInstance(ThemedReactContext reactContext) {
        return new RCTRecyclerItemView(reactContext);
    }

    @ReactProp(name = "itemIndex")
    public void setItemIndex(RCTRecyclerItemView view, int itemIndex) {
        // Only stores the index; the adapter reads it when binding, and an omitted prop leaves the
        // default 0.
        view.setItemIndex(itemIndex);
    }
}
