package com.evmeto.module.rn.data;

/**
 * Debug constants shared by the RN debug tools.
 */
public class Const {
    /** Repository path of the RN bundle sources, set by the debug start. */
    public static String repoPath;
}
