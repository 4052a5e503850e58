/*
 * Sends follow and unfollow requests for a user id through one shared instance, and reports each
 * result three ways: to every registered listener, to an optional per-call callback, and as a
 * toast. A logged-in request goes through UpOwnerApi.follow and finishes in the subscriber's
 * onNext or onError. A logged-out user is sent to the home screen instead, and only the callback
 * is told, with code 10000.
 */
package com.dranorex.api.group.manager;

import com.evmeto.lib.dyrouter.api.DYRouter;
import com.evmeto.lib.utils.ToastUtils;
import com.evmeto.module.base.manager.DYActivityManager;
import com.evmeto.sdk.net.ServiceGenerator;
import com.evmeto.sdk.net.callback.APISubscriber;
import com.evmeto.sdk.user.UserInfoManger;
import com.dranorex.api.group.net.UpOwnerApi;
import com.dranorex.api.home.IModuleHomeApi;

import java.util.ArrayList;
import java.util.List;

public class FollowManager {
    /**
     * Created eagerly when the class loads, so getInstance always returns this same object.
     */
    private static final FollowManager instance = new FollowManager();

    private FollowManager() {
    }

    public static FollowManager getInstance() {
        return instance;
    }

    public interface IFollowListener {
        void onFollowState(final String uid, final boolean isFollow, boolean isSuccess);
    }

    public interface Callback {
        void onSuccess(String msg);

        void onFail(int errorCode, String errorMsg);
    }

    /**
     * Shared by every follow call; each subscriber iterates it directly when its result arrives.
     */
    private List<IFollowListener> listeners = new ArrayList<>();

    public void addListener(IFollowListener l) {
        listeners.add(l);
    }

    public void removeListener(IFollowListener l) {
        listeners.remove(l);
    }

    public void follow(final String uid, final boolean isFollow, final Callback callback) {
        if (UserInfoManger.getInstance().isLoggedIn()) {
            //已登录
            UpOwnerApi upOwnerApi = ServiceGenerator.createHostService(UpOwnerApi.class);
            upOwnerApi.follow(uid, isFollow)
                    .subscribe(new APISubscriber<String>() {
                        @Override
                        public void onNext(String msg) {
                            onFollowSuccess(msg);
                        }

                        @Override
                        protected void onError(int errorCode, String errorMsg, Throwable throwable) {
                            // Listeners receive the requested isFollow value flagged false, not
                            // the state before the call.
                            for (IFollowListener l : listeners) {
                                l.onFollowState(uid, isFollow, false);
                            }
                            if (callback != null) {
                                callback.onFail(errorCode, errorMsg);
                            }
                            // The toast always fires on error, even when a callback was given;
                            // code 500 with message m shows m（500).
                            ToastUtils.show(errorMsg + "（" + errorCode + ")");
                        }

                        public void onFollowSuccess(String msg) {
                            for (IFollowListener l : listeners) {
                                l.onFollowState(uid, isFollow, true);
                            }
                            if (callback != null) {
                                callback.onSuccess(msg);
                            }
                            // The toast text is chosen by the requested direction, not by anything
                            // in msg.
                            if (isFollow) {
                                ToastUtils.show("关注成功");
                            } else {
                                ToastUtils.show("取消关注");
                            }
                        }
                    });
        } else {
            //未登录
            IModuleHomeApi iModuleHomeApi = DYRouter.getInstance().navigation(IModuleHomeApi.class);
            // Navigation is skipped if the router has no home module or no activity is on top, but
            // the callback still fails below, and listeners are not told at all.
            if (iModuleHomeApi != null && DYActivityManager.getInstance().getTopActivity() != null) {
                iModuleHomeApi.openHomeActivity(DYActivityManager.getInstance().getTopActivity());
            }
            if (callback != null) {
                callback.onFail(10000, "用户未登录");
            }
        }
    }

    /**
     * Overload with no callback, so results reach only the listeners and the toast.
     */
    public void follow(final String uid, final boolean isFollow) {
        follow(uid, isFollow, null);
    }
}
