/*
 * Listens for broadcasts with the action intent.action.ACTION_LEB_IPC, decodes the carried value
 * with a ValueDecoder built over the given JsonConverter, and posts it to the LiveEventBus channel
 * named by the leb_ipc_key extra.
 */
package com.dalroro.tribe.ipc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalroro.tribe.LiveEventBus;
import com.dalroro.tribe.ipc.decode.IDecoder;
import com.dalroro.tribe.ipc.decode.ValueDecoder;
import com.dalroro.tribe.ipc.json.JsonConverter;

/**
 * IPC 观察者模式消息接收类, 处理 action 为 "intent.action.ACTION_LEB_IPC" 的广播.
 */
public class LebIpcReceiver extends BroadcastReceiver {
    /**
     * Bundle里的 数据解析.
     */
    private IDecoder decoder;


    public LebIpcReceiver(JsonConverter converter) {
        decoder =  new ValueDecoder(converter);
    }

    /**
     * 重新设置序列化框架.
     */
    public void setConverter(JsonConverter converter) {
        // A fresh decoder replaces the old one, so broadcasts received after this call decode with
        // the new converter.
        decoder =  new ValueDecoder(converter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The literal is on the left, so an intent with a null action also returns here.
        if (!"intent.action.ACTION_LEB_IPC".equals(intent.getAction())) {
            return;
        }

        try {
            String key = intent.getStringExtra("leb_ipc_key");
            // Decoding runs before the key is checked, so a failing decode is caught even when no
            // key was sent.
            Object value = decoder.decode(intent);

            if (key != null) {
                LiveEventBus
                        .get(key)
                        .post(value);
            }

        } catch (Exception e) {
            // Any decode or post exception is printed and dropped, and that broadcast's value is
            // lost.
            e.printStackTrace();
        }
    }
}
