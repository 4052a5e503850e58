package com.dranorex.im.base;

/**
 * Outcome of an IM kit operation. module names the part that failed, e.g. "login".
 */
public interface IMKitCallBack {

    void onSuccess(Object data);

    void onError(String module, int errCode, String errMsg);
}
