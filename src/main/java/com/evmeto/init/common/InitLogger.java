package com.evmeto.init.common;

/**
 * Log entry point of the init framework. The host sets {@link #logger}; until it does, messages
 * are dropped.
 */
public class InitLogger {

    /**
     * Where the framework's messages go. Null means no logging.
     */
    public static ILogger logger;

    private InitLogger() {
    }

    public static void info(String msg) {
        ILogger current = logger;
        if (current != null) {
            current.info(msg);
        }
    }

    public static void debug(String msg) {
        ILogger current = logger;
        if (current != null) {
            current.debug(msg);
        }
    }

    /**
     * Output used by {@link InitLogger}, supplied by the host.
     */
    public interface ILogger {
        void info(String msg);

        void debug(String msg);
    }
}
