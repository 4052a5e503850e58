package com.evmeto.lib.dylog.log;

import com.evmeto.lib.dylog.DYLog;
import com.evmeto.lib.dylog.bean.NetworkLogBean;

/**
 * Per-request network records, appended to the DYLog file.
 */
public class NetworkLog {

    public static void log(NetworkLogBean bean) {
        DYLog.append("network", bean);
    }
}
