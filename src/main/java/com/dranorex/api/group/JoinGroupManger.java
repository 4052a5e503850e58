/*
 * Keeps one process-wide list of JoinGroupListener objects and sends join or quit requests to the
 * server, so that a join made on one screen also reaches listeners registered by other screens. A
 * caller registers with addListener and later unregisters with removeListener; between these,
 * setJoinStatus picks the joinGroup or quitGroup endpoint of GroupApi and subscribes to the reply.
 * When the reply arrives, every registered listener is told the outcome first, and only then the
 * optional Callback.
 */
package com.dranorex.api.group;

import com.evmeto.sdk.net.ServiceGenerator;
import com.evmeto.sdk.net.callback.APISubscriber;
import com.dranorex.api.group.net.GroupApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 加入部落 状态变更 管理,确保 a 页面的加入 b 页面也可以接收
 */
public class JoinGroupManger {
    /**
     * Eagerly created single instance; its listener list lives as long as the process, so a
     * listener stays referenced until removeListener is called.
     */
    private static final JoinGroupManger INSTANCE = new JoinGroupManger();

    //状态接收监听器
    private List<JoinGroupListener> listeners;

    /**
     * The list starts empty, so setJoinStatus with no listeners only reaches the callback.
     */
    private JoinGroupManger() {
        listeners = new ArrayList<>();
    }

    public static JoinGroupManger getInstance() {
        return INSTANCE;
    }


    /**
     * 添加监听器
     *
     * @param listener
     */
    public void addListener(JoinGroupListener listener) {
        // Duplicates are kept, so a listener added twice is notified twice per result.
        listeners.add(listener);
    }

    /**
     * 删除监听器
     *
     * @param listener
     */
    public void removeListener(JoinGroupListener listener) {
        // ArrayList.remove drops only the first matching entry. Calling add or remove from inside
        // onJoinGroupChange changes the list during the for-each below and makes it throw
        // ConcurrentModificationException.
        listeners.remove(listener);
    }

    /**
     * 加入部落,取消
     *
     * @param gid     部落id
     * @param joinGrp true,加入,false,取消加入
     * @param callback callback
     */
    public void setJoinStatus(final String gid, final boolean joinGrp, final Callback callback) {
        // A new GroupApi is built from ServiceGenerator on every call; the subscription holds gid,
        // joinGrp and callback as final captures.
        GroupApi api = ServiceGenerator.createHostService(GroupApi.class);
        // true sends joinGroup and false sends quitGroup; listeners receive the same flag as their
        // join argument.
        if (joinGrp) {
            api.joinGroup(gid).subscribe(new APISubscriber<String>() {
                @Override
                public void onNext(String bean) {
                    handleSuccess(bean);
                }

                // For example, joining gid "15" successfully sends (true, "15", true) to each
                // listener, then hands the server string to callback.onSuccess.
                public void handleSuccess(String bean) {
                    for (JoinGroupListener listener : listeners) {
                        listener.onJoinGroupChange(true, gid, true);
                    }
                    if (callback != null) {
                        callback.onSuccess(bean);
                    }
                }

                @Override
                protected void onError(int code, String msg, Throwable e) {
                    for (JoinGroupListener listener : listeners) {
                        listener.onJoinGroupChange(true, gid, false);
                    }
                    if (callback != null) {
                        callback.onError(code, msg);
                    }
                }
            });

        } else {
            api.quitGroup(gid).subscribe(new APISubscriber<String>() {
                @Override
                public void onNext(String bean) {
                    handleSuccess(bean);
                }

                public void handleSuccess(String bean) {
                    for (JoinGroupListener listener : listeners) {
                        listener.onJoinGroupChange(false, gid, true);
                    }
                    if (callback != null) {
                        callback.onSuccess(bean);
                    }
                }

                @Override
                protected void onError(int code, String msg, Throwable e) {
                    for (JoinGroupListener listener : listeners) {
                        listener.onJoinGroupChange(false, gid, false);
                    }
                    if (callback != null) {
                        callback.onError(code, msg);
                    }
                }
            });

        }
    }

    /**
     * 加入部落,取消
     * @param gid
     * @param joinGrp
     */
    public void setJoinStatus(final String gid, final boolean joinGrp) {
        // Notifies listeners only, with no caller callback.
        setJoinStatus(gid, joinGrp, null);
    }

    /**
     * Per-call result receiver; a null callback is skipped on both paths.
     */
    public interface Callback {
        void onSuccess(String response);

        void onError(int code, String msg);
    }


}
