/*
 * Defines type, event and code constants for React Native tracking points. Both methods build the
 * same flat key-value argument list: type, then err_code only for TYPE_ERROR, then module.
 */
package com.evmeto.module.rn.dot;

import java.util.ArrayList;
import java.util.List;

public class RnDotUtil {

    public static final int TYPE_ERROR = 0;
    public static final int TYPE_NORMAL = 1;
    public static final int EVENT_START = 1000;
    public static final int EVENT_LOAD = 2001;
    public static final int EVENT_EXIT = 3001;
    public static final int CODE_START = 1000;
    public static final int CODE_LOAD = 2001;
    public static final int CODE_LOAD_ERROR = 2002;
    public static final int CODE_EXIT = 3001;

    private static String debugLogKey = "log_rn_d";
    private static String loadLogKey = "log_rn_l";

    /**
     * The code argument is added only when type is TYPE_ERROR and is ignored for every other type.
     */
    public static void reportDot(int type, int code, String module) {

        List<String> keyValueArgs = new ArrayList<>();
        keyValueArgs.add("type");
        keyValueArgs.add(String.valueOf(type));

        // For example, type 0, code 2002 and module "m" give type,0,err_code,2002,module,m, while
        // type 1 gives type,1,module,m.
        if (type == TYPE_ERROR) {
            keyValueArgs.add("err_code");
            keyValueArgs.add(String.valueOf(code));
        }

        keyValueArgs.add("module");
        keyValueArgs.add(module);

    }

    /**
     * Builds the same list as reportDot, with className as the module value.
     */
    public static void reportDotWithCode(int type, int errCode, String className) {
        List<String> args = new ArrayList<>();

        args.add("type");
        args.add(String.valueOf(type));
        if (type == TYPE_ERROR) {
            args.add("err_code");
            args.add(String.valueOf(errCode));
        }

        args.add("module");
        args.add(className);

    }
}
