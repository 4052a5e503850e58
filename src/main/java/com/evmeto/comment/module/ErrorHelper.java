/*
 * Turns a server error code into either a toast of the server's message or a debug log.
 * `showError` first drops six ignored codes silently. It then shows a toast for 1000–1999 and
 * 3000–3999 and logs everything else. The public code constants are exposed for callers, and
 * `showError` does not branch on them.
 */
package com.evmeto.comment.module;

import com.evmeto.comment.log.DYLog;
import com.evmeto.ybtoast.ToastUtils;

/**
 * @Description 错误码处理方式
 */
public class ErrorHelper {

    public final static int SUCCESS_CODE = 200;
    public final static int FAILURE_CODE = -1;
    public final static int NETWORK_ERROR_CODE = -1001;
    /**
     * 封禁码
     */
    public final static int BAN_CODE = 3005;
    public final static int LIMIT_CODE = 3007;

    private static volatile ErrorHelper instance;
    private static final String TAG = ErrorHelper.class.getName();
    /**
     * 不再显示的错误码
     */
    private static final int IGNORED_CODE_1 = 4202;
    private static final int IGNORED_CODE_2 = 4203;
    private static final int IGNORED_CODE_3 = 4204;
    private static final int IGNORED_CODE_4 = 4205;
    private static final int IGNORED_CODE_5 = 4206;
    private static final int IGNORED_CODE_6 = 4207;

    private ErrorHelper() {
    }

    public static ErrorHelper getInstance() {
        if (null == instance) {
            synchronized (ErrorHelper.class) {
                if (null == instance) {
                    instance = new ErrorHelper();
                }

            }
        }
        return instance;
    }

    /**
     * Codes 4202–4207 would otherwise reach the log-only branch. Checking them first suppresses
     * even the log.
     */
    private boolean isIgnoredCode(int errorCode) {
        return errorCode == IGNORED_CODE_1
                || errorCode == IGNORED_CODE_2
                || errorCode == IGNORED_CODE_3
                || errorCode == IGNORED_CODE_4
                || errorCode == IGNORED_CODE_5
                || errorCode == IGNORED_CODE_6;
    }

    public void showError(int errorCode, String errorDesc) {

        if (isIgnoredCode(errorCode)){
            return;
        }
        // Lower bounds are inclusive and upper bounds exclusive. For example, `BAN_CODE` 3005 and
        // `LIMIT_CODE` 3007 produce a toast, while 2000, 4000, 200 and -1001
        // (`NETWORK_ERROR_CODE`) are only logged.
        if (errorCode >= 1000 && errorCode < 2000) {
            //1000 ~ 1999 作为特殊消息使用，需要对toast消息进行处理
            ToastUtils.show(errorDesc);
        } else if (errorCode >= 2000 && errorCode < 3000) {
            //不需要特殊显示的错误码只打印log
            DYLog.d(TAG, "error: code = " + errorCode + ", msg = " + errorDesc);
        } else if (errorCode >= 3000 && errorCode < 4000) {
            //3000 ~ 4000 为评论业务，评论相关的逻辑处理使用
            ToastUtils.show(errorDesc);
        } else {
            //其余的只打印log
            DYLog.d(TAG, "error: code = " + errorCode + ", msg = " + errorDesc);
        }
    }

}
