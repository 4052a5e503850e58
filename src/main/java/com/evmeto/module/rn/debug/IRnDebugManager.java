/*
 * Debug hooks the React Native module calls to report logs, results and network outcomes, to
 * switch auto reload and debug mode, and to read the reload flags, bundle path and dev server
 * host.
 */
package com.evmeto.module.rn.debug;

import com.facebook.react.bridge.ReadableMap;

public interface IRnDebugManager {

    void reportLog(int type, String funcName, String msg);
    void reportResult(ReadableMap resultMap);
    void reportNetworkResult(String url, ReadableMap params, ReadableMap headers, boolean isSuccess, String errCode, String result);
    void logMessage(String component, final String message);
    void logFormatted(String component, final String formatString, final Object[] args);
    void setAutoReload(boolean isAutoReload);
    void setDebugEnabled(boolean enabled);

    boolean isDebugEnabled();
    boolean isHotReloadEnabled();
    boolean isLiveReloadEnabled();

    String getBundlePath();
    String getDevServerHost();


}
