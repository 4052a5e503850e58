package com.evmeto.lib.utils.workmanager;

import android.content.Context;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs NamedRunnables on a shared pool of background threads. Idle threads end after 30 seconds.
 */
public class DYWorkManager {

    private static final String TAG = "DYWorkManager";
    private static final String THREAD_PREFIX = "DYWorkManager-";
    private static final int POOL_SIZE = Math.max(2, Math.min(Runtime.getRuntime().availableProcessors(), 4));
    private static final long KEEP_ALIVE_SECONDS = 30;

    private static volatile DYWorkManager instance;
    private static volatile Logger logger;

    private final ThreadPoolExecutor executor;
    private final Timer timer = new Timer(THREAD_PREFIX + "timer", true);

    private DYWorkManager() {
        final AtomicInteger count = new AtomicInteger(1);
        executor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, THREAD_PREFIX + count.getAndIncrement());
                thread.setDaemon(true);
                return thread;
            }
        });
        executor.allowCoreThreadTimeOut(true);
    }

    /**
     * The one instance of the process. The context is not kept; the pool needs none.
     */
    public static DYWorkManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DYWorkManager.class) {
                if (instance == null) {
                    instance = new DYWorkManager();
                }
            }
        }
        return instance;
    }

    /**
     * Where log lines go; without a logger nothing is logged.
     */
    public static void setLogger(Logger logger) {
        DYWorkManager.logger = logger;
    }

    /**
     * Queues the task; it runs on a pool thread as soon as one is free. A null task is ignored.
     * An exception thrown by the task is logged and then ends that pool thread as uncaught.
     */
    public void submit(final NamedRunnable runnable) {
        if (runnable == null) {
            return;
        }
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        runnable.run();
                    } catch (RuntimeException e) {
                        log("task " + runnable.name + " failed: " + e);
                        throw e;
                    } catch (Error e) {
                        log("task " + runnable.name + " failed: " + e);
                        throw e;
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            log("task " + runnable.name + " rejected: " + e.getMessage());
        }
    }

    /**
     * Submits the task after delayMillis, as {@link #submit} does.
     */
    public void postDelayed(final NamedRunnable runnable, long delayMillis) {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                submit(runnable);
            }
        }, Math.max(0, delayMillis));
    }

    /**
     * A text dump for crash reports: the pool's counters, then every live thread of the process
     * with its state, e.g. "DYWorkManager-1 (RUNNABLE)". A busy pool thread shows the name of the
     * task it runs.
     */
    public static String dumpThreadInfo() {
        StringBuilder sb = new StringBuilder();
        DYWorkManager manager = instance;
        if (manager != null) {
            ThreadPoolExecutor pool = manager.executor;
            sb.append("pool: size=").append(pool.getPoolSize())
                    .append(", active=").append(pool.getActiveCount())
                    .append(", queued=").append(pool.getQueue().size())
                    .append(", completed=").append(pool.getCompletedTaskCount())
                    .append('\n');
        } else {
            sb.append("pool: not started\n");
        }
        Map<Thread, StackTraceElement[]> threads = Thread.getAllStackTraces();
        sb.append("threads: ").append(threads.size()).append('\n');
        for (Thread thread : threads.keySet()) {
            sb.append(thread.getName()).append(" (").append(thread.getState()).append(")\n");
        }
        return sb.toString();
    }

    private static void log(String msg) {
        Logger current = logger;
        if (current != null) {
            current.log(TAG, msg);
        }
    }
}
