/*
 * Bridges group features: opening the publisher, joining and leaving a group, and listening for
 * join-state changes. Each handler checks its required id, looks up a module service through the
 * router, and reports ERROR_NO_CLASS when none is found. Join-change listeners live in a static
 * map keyed by the caller's eventId, so onGroupJoinChanged and offGroupJoinChanged pair up across
 * calls. A listener stays registered until off is called with the same id or a new registration
 * replaces it.
 */
package com.evmeto.module.bridge;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.evmeto.lib.dyrouter.api.DYRouter;
import com.evmeto.sdk.bridge.BridgeHandler;
import com.evmeto.sdk.bridge.DYBridgeCallback;
import com.orhanobut.logger.MasterLog;
import com.dranorex.api.group.IModuleGroup;
import com.dranorex.api.group.JoinGroupListener;
import com.dranorex.api.group.JoinGroupManger;
import com.dranorex.api.group.interfaces.Callback;
import com.dranorex.api.publish.IModulePublishProvider;

import java.util.HashMap;
import java.util.Map;

public class Moments extends BridgeHandler {

    /**
     * Static, so it outlives any single page. It holds at most one listener per eventId.
     */
    private static Map<String, JoinGroupListener> mListenerMap = new HashMap<>();

    //发布动态
    public static void openPublisher(Context context, Map params, DYBridgeCallback callback) {
        // groupId goes through valueOf so numeric ids are accepted, while a missing key stays null
        // and fails the empty check. name and isJoin become the text "null" when absent.
        String groupId = params.get("groupId") == null ? null : String.valueOf(params.get("groupId"));//圈子ID
        String name = String.valueOf(params.get("groupName"));//圈子名称
        String isJoin = String.valueOf(params.get("isJoin"));//是否加入了圈子
        if (TextUtils.isEmpty(groupId)) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "groupId");
            return;
        }
        IModulePublishProvider iModulePublishProvider = DYRouter.getInstance().navigation(IModulePublishProvider.class);
        if (iModulePublishProvider != null) {
            // isJoin counts as joined only when it is exactly "1"; "true" or a missing value both
            // mean not joined.
            iModulePublishProvider.openPublishWithDraft(context, groupId, name, TextUtils.equals("1", isJoin));
        } else {
            callback.onError(DYBridgeCallback.ERROR_NO_CLASS, "iModulePublishProvider");
            return;
        }
        // Success is reported with no payload once the publisher has been opened.
        callback.onResult(null);
    }

    //加入圈子
    public static void join(final Context context, Map params, final DYBridgeCallback callback) {
        // Unlike openPublisher, groupId is cast here, so a non-String value such as a number fails
        // the cast.
        String groupId = (String) params.get("groupId");//圈子ID
        if (TextUtils.isEmpty(groupId)) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "groupId");
        } else {
            IModuleGroup iModuleGroup = DYRouter.getInstance().navigation(IModuleGroup.class);
            if (iModuleGroup != null) {
                iModuleGroup.joinGroup(context, groupId, new Callback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        // The data returned by the group module is dropped; success is always
                        // reported as response "success".
                        JSONObject resParams = new JSONObject();
                        resParams.put("response", "success");
                        callback.onResult(resParams);
                    }

                    @Override
                    public void onFail(int type, String msg) {
                        // The failure type and message from the group module become the bridge
                        // error code and message unchanged.
                        callback.onError(type, msg);
                    }
                });
            } else {
                callback.onError(DYBridgeCallback.ERROR_NO_CLASS, "IModuleGroup");
            }
        }
    }

    //退出圈子
    public static void leave(final Context context, Map params, final DYBridgeCallback callback) {
        String groupId = (String) params.get("groupId");//圈子ID
        if (TextUtils.isEmpty(groupId)) {
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "groupId");
        } else {
            IModuleGroup iModuleGroup = DYRouter.getInstance().navigation(IModuleGroup.class);
            if (iModuleGroup != null) {
                // Same flow as join, but calls quitGroup.
                iModuleGroup.quitGroup(context, groupId, new Callback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        JSONObject resParams = new JSONObject();
                        resParams.put("response", "success");
                        callback.onResult(resParams);
                    }

                    @Override
                    public void onFail(int type, String msg) {
                        callback.onError(type, msg);
                    }
                });
            } else {
                callback.onError(DYBridgeCallback.ERROR_NO_CLASS, "IModuleGroup");
            }
        }
    }

    //加入圈子或退出圈子事件监听(onJoinGroupChange)
    public static void onGroupJoinChanged(final Context context, Map params, final DYBridgeCallback callback) {
        String eventId = (String) params.get("eventId");
        if (TextUtils.isEmpty(eventId)) {
            MasterLog.f("event id is null...");
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "id");
            return;
        }
        // Registering again with the same eventId first unhooks the old listener from the manager,
        // so the page receives one callback per change, not duplicates.
        if (mListenerMap.containsKey(eventId)) {
            JoinGroupManger.getInstance().removeListener(mListenerMap.get(eventId));
            mListenerMap.remove(eventId);
        }
        JoinGroupListener listener = new JoinGroupListener() {
            @Override
            public void onJoinGroupChange(boolean isJoin, String tribeId, boolean isSuccess) {
                JSONObject resParams = new JSONObject();
                resParams.put("isJoin", isJoin ? "1" : "0");
                resParams.put("groupId", tribeId);
                callback.onResult(resParams);
            }
        };
        JoinGroupManger.getInstance().addListener(listener);
        mListenerMap.put(eventId, listener);
    }

    //取消圈子变化监听(onJoinGroupChange)
    public static void offGroupJoinChanged(final Context context, Map params, final DYBridgeCallback callback) {
        String eventId = (String) params.get("eventId");
        if (TextUtils.isEmpty(eventId)) {
            MasterLog.f("event id is null...");
            callback.onError(DYBridgeCallback.ERROR_PARAMS_NOT_FOUND, "id");
            return;
        }
        // An unknown eventId is ignored silently, and this handler never answers the callback in
        // any case.
        JoinGroupListener listener = mListenerMap.get(eventId);
        if (listener != null) {
            JoinGroupManger.getInstance().removeListener(listener);
            mListenerMap.remove(eventId);
        }
    }
}
