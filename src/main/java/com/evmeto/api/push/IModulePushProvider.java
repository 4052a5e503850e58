/*
 * Contract for a push-service provider: setup (initPush, initWithContext, registerPush) and
 * identity binding by alias, account and tag. It offers on/off switches for push, notifications
 * and tags, and teardown counterparts such as unbindActivity, unregisterContext, removeAlias,
 * unbindAccount and unregisterPush. It also exposes the registration id and device token, badge
 * clearing, permission requests and state reset.
 */
package com.evmeto.api.push;

import android.app.Activity;
import android.content.Context;

import com.evmeto.lib.dyrouter.api.IDYProvider;

/**
 * 模块推送服务提供者
 */
public interface IModulePushProvider extends IDYProvider {

    /**
     * 初始化推送服务
     */
    void initPush();

    void bindActivity(Activity activity);

    void clearPushState();

    void initWithContext(Context context);

    void unregisterContext(Context context);

    /**
     * 设置别名
     */
    void setAlias(String alias);

    /**
     * 绑定账号
     */
    void bindAccount(String username, String type);

    /**
     * 绑定账号
     */
    void bindAccountWithFlag(String username, String type, boolean canReceiveNotification);

    /**
     * Each switch takes the alias it applies to plus the on/off flag.
     */
    void setPushEnabled(String alias, boolean enable);

    void unbindActivity(Activity activity);

    /**
     * 移除别名
     */
    void removeAlias(String alias);

    /**
     * 解绑账号
     */
    void unbindAccount(String username, String type, boolean canReceiveNotification);

    void setNotifyEnabled(String alias, boolean enable);

    void onLogout();

    /**
     * 添加标签
     */
    void addTag(String tag);

    void setTagEnabled(String tag, boolean enable);

    /**
     * 注册推送
     */
    void registerPush();

    /**
     * 注销推送
     */
    void unregisterPush();

    String getRegistrationId();

    void syncPushSettings();

    /**
     * 消除角标
     */
    void clearBadge();

    void requestPermission();

    String getDeviceToken();

    void resetPushState();
}
