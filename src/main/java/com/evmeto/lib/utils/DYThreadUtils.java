package com.evmeto.lib.utils;

/**
 * Thread statistics of this process.
 */
public class DYThreadUtils {

    private DYThreadUtils() {
    }

    /**
     * The number of live threads in the process, counted from the root thread group.
     */
    public static int getThreadCount() {
        ThreadGroup group = Thread.currentThread().getThreadGroup();
        while (group != null && group.getParent() != null) {
            group = group.getParent();
        }
        if (group == null) {
            return Thread.activeCount();
        }
        // activeCount is only an estimate, so the threads are enumerated into a roomier array
        // and counted.
        Thread[] threads = new Thread[group.activeCount() * 2 + 16];
        return group.enumerate(threads, true);
    }
}
