/*
 * Re-syncs network time through DYNetTime.syncTime whenever it receives a broadcast, but only when
 * DYEnvConfig.application is set and DYActivityManager tracks at least one activity; otherwise it
 * only logs.
 */
package com.evmeto.module.base.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.module.base.manager.DYActivityManager;
import com.evmeto.sdk.net.DYNetTime;
import com.orhanobut.logger.MasterLog;

public class DateBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MasterLog.c("cici", "DateBroadcastReceiver: " + intent.getAction());
        if (DYEnvConfig.application != null && DYActivityManager.getInstance().getActivityCount() > 0) {
            MasterLog.c("cici", "DateBroadcastReceiver1");
            try {
                // A failed sync is swallowed here so it cannot crash the receiver.
                DYNetTime.syncTime(null);
            } catch (Exception e) {
            }
        } else {
            MasterLog.c("cici", "DateBroadcastReceiver2");
        }
    }
}
