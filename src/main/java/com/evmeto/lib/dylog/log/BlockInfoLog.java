package com.evmeto.lib.dylog.log;

import com.evmeto.lib.dylog.DYLog;
import com.evmeto.lib.dylog.bean.BlockInfoBean;

/**
 * App and device description, appended to the DYLog file.
 */
public class BlockInfoLog {

    public static void record(BlockInfoBean bean) {
        DYLog.append("blockInfo", bean);
    }
}
