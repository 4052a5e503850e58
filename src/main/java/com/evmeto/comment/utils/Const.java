/*
 * Holds shared constants: intent extra keys, a request code, broadcast action names, item type
 * codes, a temp directory path and the comment service host. setEnvironment chooses the host from
 * an environment code and records whether the test environment is active, changing static state
 * that other code reads.
 */
package com.evmeto.comment.utils;

public class Const {

    public final static String baseUrl = "https://mapi.service.example";
    public static boolean isTestEnv = false;


    /**
     * Code 0 selects the test host and sets isTestEnv, 3 selects the pre-release host, and any
     * other value selects the dev host; each branch also resets isTestEnv.
     */
    public static void setEnvironment(int environment) {
        if (environment == 0) {//测试环境。
            CommentURL.host = "api.test.example";
            isTestEnv = true;
        } else if (environment == 3) {//预发布环境。
            CommentURL.host = "comment.pre.example";
            isTestEnv = false;
        } else {
            CommentURL.host = "comment.dev.example";
            isTestEnv = false;
        }
    }

    public static class KeyValue {
        public final static String KEY_NICKNAME = "nickname";
        public final static String KEY_COMMENT_ID = "comment_id";
        public final static String KEY_REPLY_ID = "reply_id";
        public final static String KEY_FEED_ID = "feed_id";
        public final static String KEY_POSITION = "position";
        public final static String KEY_DYNAMIC_COMMENT = "dynamic_comment";
        public final static String KEY_DYNAMIC_REPLY = "dynamic_reply";
    }

    public static class IConfig {

        public final static int REQUEST_CODE = 2008;

    }


    public static class Action {

        public final static String ACTION_REPLY = "com.evmeto.comment.reply";
        public final static String ACTION_COMMENT = "com.evmeto.comment.comment";
        public final static String ACTION_REPLY_FLOOR_HEADER = "com.evmeto.comment.reply.floor.header";
        public final static String ACTION_REPLY_FLOOR_ITEM = "com.evmeto.comment.reply.floor.item";
    }

    public static class CommentURL {
        /**
         * This host stays in effect until setEnvironment is called.
         */
        public static String host = "api.test.example"; //测试环境。
    }


    public static class DynamicDetail {
        public final static int TYPE_COMMENT = 101;
        public final static int TYPE_REPLY = 102;
    }

    public static class ConstStat {

        /**
         * The same directory that ImageUtil.TEMP_DIR places under external storage.
         */
        public static final String TEMP_DIR_PATH = "/douyu/yuba/temp/";

    }
}
