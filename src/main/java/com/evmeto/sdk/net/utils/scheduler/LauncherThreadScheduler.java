/*
 * Runs RxJava actions on up to maxThreads background daemon threads, five by default, through one
 * shared worker that createWorker returns from a lazily created singleton. Submissions go into a
 * priority queue ordered by due time and then by arrival. enqueueAction starts the head when a
 * worker is idle or another may be created. When an action ends, its ThreadWorker returns to the
 * idle queue and drainQueue starts the next queued action. A repeating evictor task removes idle
 * workers and shuts itself down when none remain, and is restarted whenever a worker is released.
 */
package com.evmeto.sdk.net.utils.scheduler;

import android.os.Looper;
import android.os.Process;

import com.orhanobut.logger.MasterLog;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action0;
import rx.internal.schedulers.NewThreadWorker;
import rx.internal.schedulers.ScheduledAction;
import rx.subscriptions.Subscriptions;

public final class LauncherThreadScheduler extends Scheduler {
    private static final String TAG = "LauncherThreadScheduler";
    private InnerCachedThreadScheduler cachedWorker;
    private static final long KEEP_ALIVE_SECONDS = 60;
    private static AtomicInteger threadIndex = new AtomicInteger(0);
    /**
     * Read by getAvailableWorker whenever a worker is needed; since it is public and mutable, a
     * new value only bounds workers created after the change.
     */
    public static int maxThreads = 5;
    private static final TimeUnit KEEP_ALIVE_UNIT = TimeUnit.SECONDS;

    /**
     * Lazy holder: the first getInstance call initialises LazyHolder, and class initialisation
     * runs once even if several threads call at the same time.
     */
    private static class LazyHolder {
        private static final LauncherThreadScheduler INSTANCE = new LauncherThreadScheduler();
    }

    public static LauncherThreadScheduler getInstance() {
        return LazyHolder.INSTANCE;
    }

    private LauncherThreadScheduler() {
        cachedWorker = new InnerCachedThreadScheduler(new LauncherThreadFactory("LauncherThreadScheduler-"),
                KEEP_ALIVE_SECONDS, KEEP_ALIVE_UNIT);
        MasterLog.f(TAG, "new LauncherThreadScheduler():" + this + " " + cachedWorker);

    }

    /**
     * Returns the same worker every time; its unsubscribe is empty, so no single subscriber can
     * shut down the threads that others rely on.
     */
    @Override
    public Scheduler.Worker createWorker() {
        return cachedWorker;
    }

    /**
     * The counter behind thread names is this AtomicLong itself, so threads are named
     * "LauncherThreadScheduler-1", "-2" and so on.
     */
    public final class LauncherThreadFactory extends AtomicLong implements ThreadFactory {
        final String prefix;
        public LauncherThreadFactory(String prefix){
            this.prefix = prefix;
        }
        @Override
        public Thread newThread(final Runnable runnable) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run(){
                    // Process.setThreadPriority changes the priority of whichever thread calls it,
                    // so the call sits inside the wrapped Runnable.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    runnable.run();
                }
            },prefix + incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    }

    /**
     * Waits until the given execution time before running the wrapped action.
     */
    private static class SleepingAction implements Action0 {

        private final Action0 action;
        private final Worker  worker;
        private final long    execTime;

        public SleepingAction(Action0 action, Worker worker, long execTime) {
            this.action = action;
            this.worker = worker;
            this.execTime = execTime;
        }

        @Override
        public void call() {
            if (worker.isUnsubscribed()) {
                return;
            }

            // Waiting is done by sleeping on the worker's own thread, which blocks that thread
            // until the due time and leaves one fewer thread for other actions. For example,
            // execTime 8000 with now() 7500 sleeps 500 ms, and a zero or negative delay runs
            // immediately.
            long delay = execTime - worker.now();
            if (delay > 0) {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    // On interrupt the flag is restored and the action is abandoned, not run
                    // early.
                    Thread.currentThread().interrupt();
                    return;
                }
            }

            // after waking up check the subscription
            if (!worker.isUnsubscribed()) {
                action.call();
            }
        }

    }

    static int compareInts(int x, int y) {
        return (x < y) ? -1 : ((x == y) ? 0 : 1);
    }

    private static final class TimedAction implements Comparable<TimedAction> {
        final Action0 action;
        final Long       time;
        final int sequence;

        TimedAction(Action0 action, Long time, int sequence) {
            this.action = action;
            this.time = time;
            this.sequence = sequence;
        }

        /**
         * The earlier due time wins; for equal times the lower sequence wins, so two actions both
         * due at 2000 ms with sequences 7 and 8 run in the order they were submitted.
         */
        public int compareActions(TimedAction that) {
            int result = time.compareTo(that.time);
            return result == 0 ? compareInts(sequence, that.sequence) : result;
        }

        @Override
        public int compareTo(TimedAction that) {
            return compareActions(that);
        }
    }

    private static class InnerCachedThreadScheduler extends NewThreadWorker implements Subscription {

        /**
         * idleWorkers keeps free workers in release order for evictExpiredWorkers; allWorkers
         * counts every live worker, idle or busy, against maxThreads.
         */
        private final ConcurrentLinkedQueue<ThreadWorker> idleWorkers;
        private final ConcurrentLinkedQueue<ThreadWorker> allWorkers;
        private final long keepAliveNanos;
        private ScheduledExecutorService evictor;

        final AtomicInteger counter = new AtomicInteger();
        final PriorityBlockingQueue<TimedAction> scheduledQueue = new PriorityBlockingQueue<>();
        private ThreadFactory threadFactory;

        public InnerCachedThreadScheduler(ThreadFactory threadFactory, long keepAliveTime, TimeUnit unit) {
            super(threadFactory);
            this.threadFactory = threadFactory;
            this.idleWorkers = new ConcurrentLinkedQueue<ThreadWorker>();
            this.allWorkers = new ConcurrentLinkedQueue<ThreadWorker>();
            keepAliveNanos = unit.toNanos(keepAliveTime);
            startEvictor();
        }
        private synchronized void startEvictor(){
            // The null check makes repeated calls harmless while an evictor exists. Eviction first
            // runs 60 s after start and then 60 s after each run finishes, on a factory thread
            // whose name ends in " (Evictor)".
            if(evictor == null){
                evictor = Executors.newScheduledThreadPool(1,new ThreadFactory(){
                    @Override
                    public Thread newThread(Runnable r){
                        Thread thread = threadFactory.newThread(r);
                        thread.setName(thread.getName() + " (Evictor)");
                        return thread;
                    }
                });
                tryEnableCancelPolicy(evictor);
                evictor.scheduleWithFixedDelay(new Runnable() {
                    @Override
                    public void run() {
                        evictExpiredWorkers();
                    }
                }, keepAliveNanos, keepAliveNanos, TimeUnit.NANOSECONDS);
            }
        }

        private synchronized void stopEvictor(){
            // The emptiness test is repeated under the lock that getAvailableWorker holds while
            // adding workers, so a worker created after evictExpiredWorkers' own check keeps the
            // evictor alive.
            if (idleWorkers.isEmpty() && allWorkers.isEmpty()) {
                // After shutdown, clearing the field lets the next startEvictor call create a new
                // executor.
                evictor.shutdown();
                evictor = null;
            }
        }

        void evictExpiredWorkers() {
                MasterLog.f(TAG,"evictExpiredWorkers in mainthread:"+(Looper.myLooper() == Looper.getMainLooper()));
                if (!idleWorkers.isEmpty()) {
                    long currentTime = now();
                    for(ThreadWorker threadWorker : idleWorkers){
                        // Because expirationTime is set to the release time, any worker released
                        // before this tick qualifies; for example, a worker released at 25 s is
                        // removed at the 60 s tick after 35 s idle.
                        if (threadWorker.getExpirationTime() <= currentTime) {
                            // A false result means getAvailableWorker claimed the worker in the
                            // meantime, so it is not shut down. Iteration stops at the first
                            // worker not yet expired, since later entries were released later.
                            if (idleWorkers.remove(threadWorker)) {
                                allWorkers.remove(threadWorker);
                                MasterLog.f(TAG,allWorkers.size() + " remove: " + threadWorker.toString() + " " + this);
                                // Unsubscribing a NewThreadWorker shuts down its executor and so
                                // ends its thread.
                                threadWorker.unsubscribe();
                            }
                        } else {
                            break;
                        }
                    }
                }

                // Remove pool completely if there are no workers.
                if (idleWorkers.isEmpty() && allWorkers.isEmpty()) {
                    MasterLog.f(TAG,"stopEvict");
                    stopEvictor();
                }
        }

        @Override
        public Subscription schedule(Action0 action) {
            return enqueueAction(action, now());
        }

        @Override
        public Subscription schedule(Action0 action, long delayTime, TimeUnit unit) {
            // Due times are in now()'s milliseconds; a delay of 300 ms at now 5000 gives 5300.
            final long      time  = now() + unit.toMillis(delayTime);
            return enqueueAction(new SleepingAction(action, this, time), time);
        }

        private Subscription enqueueAction(final Action0 action, final long time){
            final TimedAction timedAction;
            timedAction = new TimedAction(action, time, counter.incrementAndGet());

            // Queuing first means a free worker picks the earliest due action, which may have been
            // queued before this one.
            scheduledQueue.add(timedAction);
            ThreadWorker worker = getAvailableWorker();
            if (worker != null) {
                TimedAction polledAction = scheduledQueue.poll();
                if(polledAction != null){
                    MasterLog.f(TAG, Thread.currentThread().getId()+" scheduleActual action : " + polledAction.sequence + " time :" + polledAction.time);
                    Subscription subscription = worker.scheduleActual(polledAction.action,0,null);
                    // Only when the head is this action does the caller get the running action's
                    // subscription, which can cancel it.
                    if (polledAction == timedAction) {
                        return subscription;
                    }
                } else {
                    // A null poll means a concurrent enqueueAction or drainQueue took everything,
                    // this action too, so the unused worker is returned to idle and an
                    // already-unsubscribed subscription is handed back.
                    releaseWorker(worker);
                    return Subscriptions.unsubscribed();
                }
            }
            // All five workers are busy or the worker took another action, so the action waits
            // until drainQueue picks it up; unsubscribing removes it from the queue.
            return Subscriptions.create(new Action0() {
                @Override
                public void call() {
                    scheduledQueue.remove(timedAction);
                }
            });
        }

        /**
         * Triggered from a finishing action's hook, it dispatches at most one queued action per
         * call; each later finish triggers another call.
         */
        private synchronized void drainQueue(){
            if (scheduledQueue != null && !scheduledQueue.isEmpty()) {
                ThreadWorker worker = getAvailableWorker();
                if (worker != null) {
                    TimedAction action = scheduledQueue.poll();
                    if (action != null) {
                        worker.scheduleActual(action.action,0,null);
                    } else {
                        releaseWorker(worker);
                    }
                }
            }
        }

        private void releaseWorker(ThreadWorker worker) {
            // The stamp is what evictExpiredWorkers compares against, and startEvictor revives the
            // evictor if it stopped while the pool was empty.
            worker.setExpirationTime(now());
            idleWorkers.offer(worker);
            startEvictor();
        }

        synchronized ThreadWorker getAvailableWorker() {
            // The loop guards against the evictor taking the last idle worker between isEmpty and
            // poll. Reuse comes first, and a new worker is made only while fewer than maxThreads
            // exist; for example, a sixth request with five busy workers gets null.
            while (!idleWorkers.isEmpty()) {
                ThreadWorker threadWorker = idleWorkers.poll();
                if (threadWorker != null) {
                    return threadWorker;
                }
            }
            ThreadWorker  w             = null;
            if (allWorkers.size() < maxThreads) {
                w = new ThreadWorker(threadFactory);
                allWorkers.add(w);
                MasterLog.f(TAG," add(w): size:"+allWorkers.size()+" "+ this);
            }
            return w;
        }

        @Override
        public void unsubscribe() {

        }

        @Override
        public boolean isUnsubscribed() {
            return false;
        }

        private final class ThreadWorker extends NewThreadWorker {
            private long expirationTime = 0;

            ThreadWorker(ThreadFactory threadFactory) {
                super(threadFactory);
            }

            public long getExpirationTime() {
                return expirationTime;
            }

            public void setExpirationTime(long expirationTime) {
                this.expirationTime = expirationTime;
            }

            @Override
            public ScheduledAction scheduleActual(final Action0 action, long delayTime, TimeUnit unit) {
                ScheduledAction scheduledAction = super.scheduleActual(action,delayTime,unit);
                // ScheduledAction unsubscribes subscriptions added to it once the action ends or
                // is cancelled. This hook then stamps the worker, puts it back on the idle queue,
                // restarts the evictor if needed and calls drainQueue. The offer must come before
                // drainQueue so that drainQueue can find this worker.
                scheduledAction.add(new Subscription() {
                    @Override
                    public void unsubscribe() {
                        setExpirationTime(now());
                        idleWorkers.offer(ThreadWorker.this);
                        startEvictor();
                        drainQueue();
                    }

                    @Override
                    public boolean isUnsubscribed() {
                        return false;
                    }
                });
                return scheduledAction;
            }
        }
    }
}
