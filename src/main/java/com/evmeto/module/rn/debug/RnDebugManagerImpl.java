/*
 * Static slot for the active debug manager; null turns network reporting off.
 */
package com.evmeto.module.rn.debug;

public class RnDebugManagerImpl {
    public static IRnDebugManager debugManager = null;
}
