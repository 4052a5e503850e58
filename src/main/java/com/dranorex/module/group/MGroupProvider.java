/*
 * Implements the group module's IModuleGroup service, registered with the router through @Route,
 * by handing each call to a helper, a manager or an activity. Feed binding goes to GroupFeedHelper
 * when a Fragment is given and to GroupToBHelper when it is not. Joining and leaving a group both
 * check the login state first. When logged in, they ask JoinGroupManger to set the join status and
 * pass its success message, or its error code and text, back to the caller's Callback. When logged
 * out, they report failure code 10000 and never reach the manager.
 */
package com.dranorex.module.group;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.dalroro.tribe.group.like.view.LikeAndRecommendActivity;
import com.evmeto.lib.dyrouter.annotation.Route;
import com.evmeto.lib.dyrouter.api.DYRouter;
import com.evmeto.sdk.user.UserInfoManger;
import com.dranorex.api.group.IModuleGroup;
import com.dranorex.api.group.JoinGroupManger;
import com.dranorex.api.group.bean.GroupFeedBean;
import com.dranorex.api.group.interfaces.Callback;
import com.dranorex.api.home.IModuleHomeApi;
import com.dranorex.module.group.upowner.view.activity.UpOwnerPageActivity;
import com.dranorex.module.group.util.GroupFeedHelper;
import com.dranorex.module.group.util.GroupToBHelper;

import java.util.List;
import java.util.Map;

@Route
public class MGroupProvider implements IModuleGroup {
    @Override
    public void bindFeedViewsInFragment(@NonNull ViewGroup viewGroup, @Nullable Map<Integer, View> minimumItemViewCaches, @NonNull List<GroupFeedBean> feedData, Fragment fragment) {
        // The fragment goes to the helper along with the views; bindFeedViews below takes no
        // fragment and goes to a different helper.
        GroupFeedHelper.getInstance().addGroupFeed(viewGroup, minimumItemViewCaches, feedData, fragment);
    }

    @Override
    public void bindFeedViews(@NonNull ViewGroup viewGroup, @Nullable Map<Integer, View> minimumItemViewCaches, @NonNull List<GroupFeedBean> feedData) {
        GroupToBHelper.getInstance().addToBFeed(viewGroup,minimumItemViewCaches,feedData);
    }

    @Override
    public void joinGroup(Context context, String gid, final Callback<String> callback) {
        // Login is checked before any request, so a logged-out user never reaches JoinGroupManger;
        // true asks it to join the group.
        if(UserInfoManger.getInstance().isLoggedIn()){
            JoinGroupManger.getInstance().setJoinStatus(gid, true,
                    new JoinGroupManger.Callback() {
                        @Override
                        public void onSuccess(String message) {
                            // The callback may be null, and each relay checks for that, so with no
                            // callback the join result is simply dropped.
                            if(callback!=null){
                                callback.onSuccess(message);
                            }
                        }

                        @Override
                        public void onError(int code, String message) {
                            if(callback!=null){
                                callback.onFail(code, message);
                            }
                        }
                    } );
        }else{
            // When logged out, the home module is looked up through the router; if that gives
            // null, no page is opened, but the caller still gets the failure below.
            IModuleHomeApi app = DYRouter.getInstance().navigation(IModuleHomeApi.class);
            if (app!=null){
                app.openHomeActivity(context);
            }
            if(callback!=null){
                // 10000 is the not-logged-in code, and quitGroup reports the same code.
                callback.onFail(10000,"用户未登录");
            }
        }
    }

    @Override
    public void quitGroup(Context context, String gid, final Callback<String> callback) {
        if(UserInfoManger.getInstance().isLoggedIn()){
            // false asks JoinGroupManger to leave the group; here the callback is used with no
            // null check on either path, so callers must pass one.
            JoinGroupManger.getInstance().setJoinStatus(gid, false,
                    new JoinGroupManger.Callback() {
                        @Override
                        public void onSuccess(String message) {
                           callback.onSuccess(message);
                        }

                        @Override
                        public void onError(int code, String message) {
                            callback.onFail(code, message);
                        }
                    } );
        }else{
            callback.onFail(10000,"用户未登录，无法离开圈子");
        }
    }

    @Override
    public void openGroupDetail(Context context, String gid) {
         UpOwnerPageActivity.start(context,gid);
    }

    @Override
    public void openGroupList(Context context) {
        LikeAndRecommendActivity.start(context);
    }

}
