/*
 * Hands out a new SpHelper over the DebugSp preference store on each call, plus the kill-app
 * switch key.
 */
package com.dranorex.moduledebug;

import tv.douyu.misc.helper.SpHelper;

public class DebugUtils {

    public static final String killAppSwitch = "killApp_switch";
    private static final String debugSpName = "DebugSp";

    public static SpHelper getDebugSp() {
        return new SpHelper(debugSpName);
    }
}
