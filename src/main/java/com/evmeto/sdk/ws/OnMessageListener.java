package com.evmeto.sdk.ws;

import android.support.annotation.Nullable;

import com.squareup.wire.Message;

/**
 * T must be a concrete Wire message type, which is read reflectively for decoding.
 */
public interface OnMessageListener<T extends Message>{
    /**
     * 收到了协议的回调
     * @param bean 收到的协议，如果为 null 则代表请求失败
     */
    void onMessage(@Nullable T bean);
}
