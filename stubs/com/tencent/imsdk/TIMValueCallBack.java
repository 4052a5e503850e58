// Stands in for the Tencent IM SDK (com.tencent.imsdk 4.x, not served): a small working
// replacement that delivers messages between users through the server replacement (ImEndpoints).
package com.tencent.imsdk;

/** Outcome of an operation with a value; called on the main thread. */
public interface TIMValueCallBack<T> {
    void onError(int code, String desc);

    void onSuccess(T t);
}
