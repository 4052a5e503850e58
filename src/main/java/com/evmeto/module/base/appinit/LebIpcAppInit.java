package com.evmeto.module.base.appinit;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.dalroro.tribe.ipc.json.FastJsonConverter;
import com.dalroro.tribe.ipc.receiver.LebIpcReceiver;
import com.evmeto.init.common.app.AppInit;
import com.evmeto.init.common.app.IAppInit;

/**
 * Registers the LiveEventBus IPC receiver, so messages broadcast by the app's other processes
 * reach the bus of this one.
 */
@AppInit(initKey = "leb_ipc_init")
public class LebIpcAppInit implements IAppInit {
    @Override
    public void init(Application application) {
        IntentFilter filter = new IntentFilter("intent.action.ACTION_LEB_IPC");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            application.registerReceiver(new LebIpcReceiver(new FastJsonConverter()), filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            application.registerReceiver(new LebIpcReceiver(new FastJsonConverter()), filter);
        }
    }
}
