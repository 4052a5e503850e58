// Stand-in for the app's push module, whose push service (the vendor's push SDK and its server)
// can't be had here: it keeps the device's alias and tags in memory, registers no
// device and receives nothing.
package com.evmeto.push;

import android.app.Activity;
import android.content.Context;

import com.evmeto.api.push.IModulePushProvider;
import com.evmeto.lib.dyrouter.annotation.Route;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Reached through the router by IModulePushProvider. Tags added with addTag are kept until
 * setTagEnabled(tag, false); removeAlias clears the alias it names. The device never registers,
 * so the registration id and device token are empty.
 */
@Route
public class StandInPushProvider implements IModulePushProvider {

    private final Set<String> tags = new LinkedHashSet<>();
    private String alias;

    public synchronized Set<String> getTags() {
        return new LinkedHashSet<>(tags);
    }

    public synchronized String getAlias() {
        return alias;
    }

    @Override
    public void initPush() {
    }

    @Override
    public void bindActivity(Activity activity) {
    }

    @Override
    public synchronized void clearPushState() {
        tags.clear();
        alias = null;
    }

    @Override
    public void initWithContext(Context context) {
    }

    @Override
    public void unregisterContext(Context context) {
    }

    @Override
    public synchronized void setAlias(String alias) {
        this.alias = alias;
    }

    @Override
    public void bindAccount(String username, String type) {
        setAlias(username);
    }

    @Override
    public void bindAccountWithFlag(String username, String type, boolean canReceiveNotification) {
        setAlias(username);
    }

    @Override
    public void setPushEnabled(String alias, boolean enable) {
    }

    @Override
    public void unbindActivity(Activity activity) {
    }

    @Override
    public synchronized void removeAlias(String alias) {
        if (alias != null && alias.equals(this.alias)) {
            this.alias = null;
        }
    }

    @Override
    public void unbindAccount(String username, String type, boolean canReceiveNotification) {
        removeAlias(username);
    }

    @Override
    public void setNotifyEnabled(String alias, boolean enable) {
    }

    @Override
    public synchronized void onLogout() {
        alias = null;
    }

    @Override
    public synchronized void addTag(String tag) {
        tags.add(tag);
    }

    @Override
    public synchronized void setTagEnabled(String tag, boolean enable) {
        if (enable) {
            tags.add(tag);
        } else {
            tags.remove(tag);
        }
    }

    @Override
    public void registerPush() {
    }

    @Override
    public void unregisterPush() {
    }

    @Override
    public String getRegistrationId() {
        return "";
    }

    @Override
    public void syncPushSettings() {
    }

    @Override
    public void clearBadge() {
    }

    @Override
    public void requestPermission() {
    }

    @Override
    public String getDeviceToken() {
        return "";
    }

    @Override
    public synchronized void resetPushState() {
        clearPushState();
    }
}
