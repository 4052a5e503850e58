/*
 * Exposes the pull-refresh container to React Native as the RCTPullRefresh component. Children
 * added from JS are routed to addContentView, and two props set the header type and the enable
 * flag. A refreshCompelte command ends a running refresh, and the view's RefreshEvent reaches JS
 * through the startRefresh handler.
 */
package com.evmeto.module.rn.nativeviews.pullrefresh;

import android.util.Log;
import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

import javax.annotation.Nullable;

/**
 *  外层 PullRefreshLayout
 */
public class RCTPullRefreshViewManager  extends ViewGroupManager<RCTPullRefresh> {

    private final static String TAG = "RCTPullRefresh";
    public static final int COMMAND_REFRESH_COMPELTE = 1;

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    protected RCTPullRefresh createViewInstance(ThemedReactContext reactContext) {
        return new RCTPullRefresh(reactContext);
    }

    /**
     * Routing through addContentView, rather than adding the child directly, records it as the
     * frame's content, which the pull-down check needs.
     */
    @Override
    public void addView(RCTPullRefresh parent, View child, int index) {
        Log.v("ReactNativeJS", "addView index : " + index);
        parent.addContentView(child, index);
    }

    @ReactProp(name = "pullRefreshHeadType" , defaultInt = 0)
    public void setPullRefreshType(RCTPullRefresh refresh , int type){
        refresh.setPullRefreshType(type);
    }

    @ReactProp(name = "pullRefreshEnable" , defaultBoolean = false)
    public void setPullRefreshEnable(RCTPullRefresh refresh , boolean enable){
        refresh.setPullRefreshEnable(enable);
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        return MapBuilder.of("refreshCompelte", COMMAND_REFRESH_COMPELTE);
    }

    /**
     * Command 1 is the only one handled and any other id throws, so JS and the commands map must
     * agree on the ids.
     */
    @Override
    public void receiveCommand(RCTPullRefresh root, int commandId, @javax.annotation.Nullable ReadableArray args) {
        switch (commandId) {
            case COMMAND_REFRESH_COMPELTE:
                root.refreshComplete();
                return;
            default:
                throw new IllegalArgumentException(String.format("Unsupported command %d received by %s.", commandId, TAG));
        }
    }

    @Nullable
    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Maps the RefreshEvent event name to startRefresh, the prop that receives it on the JS
        // side.
        return MapBuilder.builder().put("RefreshEvent", MapBuilder.of("registrationName", "startRefresh")).build();
    }

}
