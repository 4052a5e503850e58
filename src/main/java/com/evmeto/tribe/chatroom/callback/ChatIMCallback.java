package com.evmeto.tribe.chatroom.callback;

/**
 * Reports an IM call result; errCode is detailed within the named module.
 */
public interface ChatIMCallback {
    /**
     * 成功
     *
     * @param data 成功的数据
     */
    void onSuccess(Object data);

    /**
     * 错误
     *
     * @param module  错误的模块
     * @param errCode 详细错误码
     * @param errMsg  错误信息
     */
    void onError(String module, int errCode, String errMsg);
}
