/*
 * Startup hook, registered under the init key "comment_init", that wires the comment module to the
 * host app's user SDK. `init` first gives `CommentManager` a user-info callback that reads the
 * live session from `UserInfoManger` and opens the home screen through the router. It then turns
 * the user SDK's login and logout events into `CommentManager` broadcasts. Next it passes the
 * shared `OkHttpClient` to the router-provided `ICommentNetProvider`. Finally it sets the comment
 * environment from the "run_mode" value in the "DebugSp" preferences, which defaults to 0.
 */
package com.evmeto.comment.init;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.evmeto.comment.CommentManager;
import com.evmeto.comment.listener.IUserInfoCallBack;
import com.evmeto.commentbridge.router.ICommentNetProvider;
import com.evmeto.init.common.app.AppInit;
import com.evmeto.init.common.app.IAppInit;
import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.dyrouter.api.DYRouter;
import com.evmeto.sdk.net.OkHttpClientProvider;
import com.evmeto.sdk.user.UserInfoManger;
import com.evmeto.sdk.user.UserKit;
import com.evmeto.sdk.user.callback.DefaultUserStateInterface;
import com.dranorex.api.home.IModuleHomeApi;

import okhttp3.OkHttpClient;

@AppInit(initKey = "comment_init")
public class CommentInit implements IAppInit {
    public static final String TAG = CommentInit.class.getSimpleName();
    @Override
    public void init(final Application application) {
        // Each getter queries `UserInfoManger` at call time rather than caching, so
        // `CommentManager` always sees the current session, including after a login or logout.
        CommentManager.init(application, new IUserInfoCallBack() {
            @Override
            public String getToken() {
                return UserInfoManger.getInstance().getAccessToken();
            }

            @Override
            public void setUserInfo(String key, String value) {
            }

            @Override
            public String getUserId() {
                return UserInfoManger.getInstance().getUserId();
            }

            @Override
            public String getNickname() {
                return UserInfoManger.getInstance().getNickname();
            }

            @Override
            public String getAvatar() {
                return UserInfoManger.getInstance().getAvatar();
            }

            @Override
            public String getSex() {
                return UserInfoManger.getInstance().getSex();
            }

            @Override
            public boolean isLogin() {
                return UserInfoManger.getInstance().isLoggedIn();
            }

            @Override
            public void openHomeActivity() {
                // The router can return null here. In that case nothing is opened and no error is
                // raised. The `Application` serves as the launch context.
                IModuleHomeApi homeApi = DYRouter.getInstance().navigation(IModuleHomeApi.class);
                if(homeApi != null){
                    homeApi.openHomeActivity(application);
                }
            }
        });
        // The open comment lists refresh on the session's login and logout.
        UserKit.addStateListener(new DefaultUserStateInterface() {
            @Override
            public void onLogin() {
                CommentManager.sendLoginBroadcast();
            }

            @Override
            public void onLogout() {
                CommentManager.sendLogoutBroadcast();
            }
        });
        //设置OkHttpClient
        OkHttpClient client = OkHttpClientProvider.instance.getClient();
        // A null client only logs. Control still falls through to the environment step at the end.
        if(client == null) {
            Log.e(TAG,"OkHttpClient is null");
        }else {
            Log.d(TAG,"OkHttpClient is not null");
            ICommentNetProvider provider = DYRouter.getInstance().navigation(ICommentNetProvider.class);
            if(provider == null) {
                Log.e(TAG,"provider is null");
                // Returning here skips the environment step below, so a missing provider also
                // leaves `CommentManager` without its run mode. This differs from the null-client
                // branch, which still reaches that step.
                return;
            }else {
                Log.d(TAG,"provider is not null");
                provider.setHttpClient(client);
            }
        }
        //设置环境
        CommentManager.setEnvironment(DYEnvConfig.appContext.getSharedPreferences("DebugSp", Context.MODE_PRIVATE).getInt("run_mode", 0));
    }
}
