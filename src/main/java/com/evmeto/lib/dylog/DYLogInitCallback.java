package com.evmeto.lib.dylog;

/**
 * Values DYLog takes from the app when it writes a log line.
 */
public interface DYLogInitCallback {

    /**
     * Device uuid stamped on every log line.
     */
    String getUuid();

    /**
     * Key of the log business the app reports under.
     */
    String getBizKey();

    /**
     * Server time in seconds, stamped on every log line.
     */
    long getServerTime();
}
