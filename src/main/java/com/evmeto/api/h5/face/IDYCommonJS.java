/*
 * Uses only String parameters and String or void results, mostly JSON text, so calls can cross a
 * script bridge without custom types.
 */
package com.evmeto.api.h5.face;

/**
 * 定义 JS 调用能力接口，用于 H5 调用 Native 的具体功能。
 */
public interface IDYCommonJS {


    String getDeviceId();

    String getToken();

    String getLocalItem(String keys);

    void setLocalItem(String json);

    String getAppInfo();

    void gotoWeb(String url);

    void setShareChannel(String args);

    void share(String jsonStr);

    void fetchData(String jsonStr);

    void showToast(String msg);

    void setSaveImg(String jsonStr);
}
