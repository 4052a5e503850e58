/*
 * Logging sink taking a type code, tag and message, plus an enabled flag.
 */
package com.evmeto.lib.image;

public interface ImageLog {

    void log(int type, String tag, String msg);

    boolean isEnabled();
}
