/*
 * Keeps the comment module's process-wide state in static fields and exposes static helpers over
 * it. init stores the application, its context and the user-info callback, and initialises the
 * image loader and the utility library; later calls rely on those fields. Login and logout are
 * announced as application-wide broadcasts. Login requests and user info are forwarded to the
 * host's callback when one is set.
 */
package com.evmeto.comment;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.evmeto.comment.listener.IUserInfoCallBack;
import com.evmeto.comment.log.DYLog;
import com.evmeto.comment.utils.Const;
import com.evmeto.commentbridge.callback.IPublisherCallBack;
import com.evmeto.previewimage.imageload.ImageLoaderHelper;
import com.evmeto.ybutil.YbUtils;

import java.lang.ref.WeakReference;

public class CommentManager {
    private static final String TAG = CommentManager.class.getName();
    public static final String ACTION_LOGIN = "com.douyusdk.login";
    public static final String ACTION_LOGOUT = "com.douyusdk.logout";

    public static IUserInfoCallBack userInfoCallBack;
    /**
     * Held weakly; getApplication refills it from YbUtils once the referent has been cleared.
     */
    private static WeakReference<Application> applicationRef;
    public static Context appContext;
    public static IPublisherCallBack publisherCallBack;

    public static String source = "project";
    public static int environment = 0;

    /**
     * Expects init to have run first, since applicationRef is dereferenced directly; returns null
     * only when neither the reference nor YbUtils yields an Application.
     */
    public static Application getApplication() {
        if (applicationRef.get() != null) {
            return applicationRef.get();
        } else {
            Application application = YbUtils.getApplication();
            if (application != null) {
                applicationRef = new WeakReference<>(application);
                return applicationRef.get();
            }
        }
        return null;
    }

    public static void init(Application application, IUserInfoCallBack callBack) {
        CommentManager.appContext = application.getApplicationContext();
        applicationRef = new WeakReference<>(application);
        userInfoCallBack = callBack;
        ImageLoaderHelper.init(application);
        YbUtils.init(application);
    }

    public static void setEnvironment(int environment) {
        Const.setEnvironment(environment);
    }

    public static void sendLoginBroadcast() {
        if (getApplication() != null) {
            Intent loginIntent = new Intent(ACTION_LOGIN);
            getApplication().sendBroadcast(loginIntent);
        }
    }

    public static void sendLogoutBroadcast() {
        if (getApplication() != null) {
            Intent loginIntent = new Intent(ACTION_LOGOUT);
            getApplication().sendBroadcast(loginIntent);
        }
    }

    /**
     * Logs the request, then does nothing further when no callback was registered through init.
     */
    public static void requestLogin() {
        DYLog.d("Login", "requestLogin");
        if (userInfoCallBack != null) {
            userInfoCallBack.requestLogin();
        }
    }

    public static void setUserInfo(String userName, String userAvatarUrl) {
        if (userInfoCallBack != null) {
            userInfoCallBack.setUserInfo(userName, userAvatarUrl);
        }
    }
}
