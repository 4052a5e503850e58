/*
 * Opens external chat screens with ACTION_VIEW intents: one for a URI the caller supplies, and one
 * built from the help number stored in MH5Config.
 */
package com.evmeto.module.h5.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evmeto.lib.utils.ToastUtils;
import com.orhanobut.logger.MasterLog;

public class MH5SwitchUtil {
    public static void joinQqGroup(Context context, String params) {
        try {
            MasterLog.f("MH5SwitchUtil", "startJoinQQGroup uri = " + params);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(params));
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.show("操作失败");
        }
    }

    public static void startQqChat(Context context) {
        String uri = "mqqwpa://im/chat?chat_type=wpa&uin=" + MH5Config.getInstance().getHelpQq();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // There is no try block here, so an exception for a missing handler reaches the caller.
        context.startActivity(intent);
    }
}
