/*
 * Constants in three groups: the sources SOURCE_TOKEN and SOURCE_UPLOAD, integer codes from 0 for
 * success to -1 for unknown, and message strings paired with codes 1, 2 and -1. Source and code
 * numbers overlap, both using 1 and 2, so a value is only meaningful together with its group.
 */
package com.evmeto.tribe.sdk.upload.config;

public class ErrorCode {

    public static final int SOURCE_TOKEN = 1;

    public static final int SOURCE_UPLOAD = 2;

    public static final int CODE_SUCCESS = 0;

    public static final int CODE_FILE_MISSING = 1;

    public static final String MSG_FILE_MISSING = "文件为空或文件不存在";

    public static final int CODE_SERVER_DATA_ERROR = 2;

    public static final String MSG_SERVER_DATA_ERROR = "后台返回数据错误";

    public static final int CODE_UNKNOWN = -1;

    public static final String MSG_UNKNOWN_ERROR = "未知错误";

}
