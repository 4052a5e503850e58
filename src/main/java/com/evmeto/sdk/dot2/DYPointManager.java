/*
 * Public entry point for tracking; init must run before getInstance, which throws otherwise. init
 * registers lifecycle callbacks carrying the session, blacklist and cache observers and constructs
 * the single dispatch thread; getInstance then builds the HTTP client and starts that thread. The
 * track, trackImmediate and cache methods only fill a pooled DotRequest and queue it. The dispatch
 * thread takes requests one at a time, builds Dot objects for the track kinds and hands all work
 * to one DotFlow, so queued calls into DotFlow run in order on that thread.
 */
package com.evmeto.sdk.dot2;

import android.app.Application;
import android.support.annotation.NonNull;
import android.support.v4.util.Pools;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.sdk.dot2.net.DotHttpUtils;

import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.OkHttpClient;

public final class DYPointManager {

    /**
     * Double-checked singleton; volatile so other threads see a fully constructed instance.
     */
    private static volatile DYPointManager sInstance;

    private static DotInit sDotInterface;
    private static Application sApplication;

    /**
     * Either a default OkHttpClient or one derived from the client supplied by DotInit, chosen in
     * the constructor.
     */
    public OkHttpClient sIHttpClient;

    private DispatchThread mDispatchThread;

    public static final String TAG = "dy_dot_new";

    /**
     * Request kinds matched case by case in DispatchThread.run; a request's type holds a single
     * one of these values, never a combination.
     */
    private static final int TYPE_TRACK = 1;
    private static final int TYPE_SAVE_CACHE = 2;
    private static final int TYPE_LOAD_CACHE = 4;
    private static final int TYPE_TRACK_IMMEDIATE = 8;
    private static final int TYPE_UPLOAD_CACHE = 16;

    /**
     * Mutable message passed through the queue; key and ext are set only for the two track kinds.
     */
    private static class DotRequest {
        int type;
        String key;
        DotExt ext;
    }

    private static class DispatchThread extends Thread {
        private static DispatchThread sInstance;

        /**
         * Created without a capacity, so producers on any thread do not wait while the single
         * consumer takes requests in order.
         */
        private LinkedBlockingQueue<DotRequest> mRequestQueue;
        /**
         * Keeps at most 10 spare requests; when it is empty a new one is allocated, and a request
         * released to a full pool is not kept.
         */
        private Pools.SynchronizedPool<DotRequest> mRequestPool;

        private DotFlow dotFlow;
        private SessionObserver sessionObserver;
        private DotInit dotInit;

        public DispatchThread(DotInit dotInit, SessionObserver sessionObserver, BlackListObserver blackListObserver) {
            mRequestQueue = new LinkedBlockingQueue<>();
            mRequestPool = new Pools.SynchronizedPool<>(10);
            this.dotInit = dotInit;
            this.sessionObserver = sessionObserver;
            dotFlow = new DotFlow(dotInit, blackListObserver);
        }

        public static void start(@NonNull DotInit sDotInterface, SessionObserver sessionObserver, BlackListObserver blackListObserver) {
            // Only constructs the thread; Thread.start is called in the DYPointManager
            // constructor, so processing begins on the first getInstance call.
            sInstance = new DispatchThread(sDotInterface, sessionObserver, blackListObserver);
            sInstance.setPriority(Thread.MIN_PRIORITY);
        }

        public static DispatchThread getInstance() {
            // Reached only if the manager is built without init having created the thread.
            if (sInstance == null)
                throw new RuntimeException("you should init DispatchThread.init() fisrt");
            return sInstance;
        }

        private DotRequest obtainRequest() {
            DotRequest request = mRequestPool.acquire();
            if (request == null)
                request = new DotRequest();
            return request;
        }

        private void enqueue(DotRequest request) {
            mRequestQueue.offer(request);
        }

        /**
         * Clears key and ext so a pooled request holds no reference to the last event's data, then
         * hands it back for obtainRequest.
         */
        private void recycleRequest(DotRequest request) {
            request.ext = null;
            request.key = null;
            request.type = TYPE_TRACK;
            mRequestPool.release(request);
        }

        @Override
        public void run() {
            super.run();
            // Lowers the priority again from inside the thread, on top of the MIN_PRIORITY set
            // before it started.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            while (true) {
                try {
                    // Blocks until a request arrives; an interrupt is swallowed below and the loop
                    // goes on waiting.
                    DotRequest request = mRequestQueue.take();
                    switch (request.type) {
                        case TYPE_TRACK:
                            if (DYEnvConfig.isDebug) {
                                StringBuilder builder = new StringBuilder();
                                builder.append("Track Event: ")
                                        .append("Key(")
                                        .append(request.key == null ? "null" : request.key)
                                        .append(")   ")
                                        .append("Ext:(")
                                        .append(request.ext == null ? "null" : request.ext.toString())
                                        .append(")");
                                dotInit.log(TAG, builder.toString());
                            }
                            // Returns null for a malformed key, and such a request is dropped
                            // without reaching DotFlow.
                            Dot dot = Dot.getDot(sessionObserver, request.key, request.ext, dotInit.getDeviceId(), dotInit.getUserId(), dotInit.getVersion(), dotInit.getTimeOffset());
                            if (dot != null) {
                                dotFlow.add(dot);
                            }
                            break;
                        case TYPE_TRACK_IMMEDIATE:
                            if (DYEnvConfig.isDebug) {
                                StringBuilder builder = new StringBuilder();
                                builder.append("Track Event: ")
                                        .append("Key(")
                                        .append(request.key == null ? "null" : request.key)
                                        .append(")   ")
                                        .append("Ext:(")
                                        .append(request.ext == null ? "null" : request.ext.toString())
                                        .append(")");
                                dotInit.log(TAG, builder.toString());
                            }
                            Dot dotImmediate = Dot.getDot(sessionObserver, request.key, request.ext, dotInit.getDeviceId(), dotInit.getUserId(), dotInit.getVersion(), dotInit.getTimeOffset());
                            if (dotImmediate != null) {
                                // Skips the blacklist, interceptor and batching in DotFlow.add and
                                // posts this one dot at once.
                                dotFlow.uploadImmediate(dotImmediate);
                            }
                            break;
                        case TYPE_SAVE_CACHE:
                            dotFlow.saveToCache();
                            break;
                        case TYPE_LOAD_CACHE:
                            dotFlow.loadFromCache();
                            break;
                        case TYPE_UPLOAD_CACHE:
                            dotFlow.sendCachedDots();
                            break;
                        default:
                            break;
                    }
                    recycleRequest(request);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    private DYPointManager() {
        // Reads the DotInit stored by init; getInstance has already checked that it is set.
        if (sDotInterface.getHttpClient() == null) {
            sIHttpClient = new OkHttpClient.Builder().build();
        } else {
            sIHttpClient = DotHttpUtils.buildClient(sDotInterface.getHttpClient());
        }
        mDispatchThread = DispatchThread.getInstance();
        // Starts the thread that init created; without init, getInstance fails earlier with a
        // RuntimeException.
        mDispatchThread.start();
    }
    //全局初始化
    public static void init(@NonNull Application application, @NonNull DotInit DotInterface) {
        // Checked explicitly because @NonNull is not enforced at run time.
        if (DotInterface == null || application == null)
            throw new NullPointerException("args must not be null");
        sApplication = application;
        sDotInterface = DotInterface;
        // The session and blacklist observers are shared: lifecycle callbacks drive them, while
        // the dispatch thread reads them when building and filtering dots.
        DotLifecycleCallbacks callbacks = new DotLifecycleCallbacks(sApplication);
        SessionObserver sessionObserver = new SessionObserver();
        callbacks.addObserver(sessionObserver);
        BlackListObserver blackListObserver = new BlackListObserver(sDotInterface);
        callbacks.addObserver(blackListObserver);
        callbacks.addObserver(new DotCacheObserver());
        sApplication.registerActivityLifecycleCallbacks(callbacks);
        // The thread is created here, before any getInstance call, so the constructor can rely on
        // DispatchThread.getInstance.
        DispatchThread.start(sDotInterface, sessionObserver, blackListObserver);
    }

    public static DYPointManager getInstance() {
        if (sDotInterface == null)
            throw new RuntimeException("sDotInterface has not been initialized!");
        if (sInstance == null) {
            synchronized (DYPointManager.class) {
                if (sInstance == null)
                    sInstance = new DYPointManager();
            }
        }
        return sInstance;
    }

    public void track(@NonNull String key) {
        track(key, null);
    }

    /**
     * Callable from any thread; ext is only read later, when the dot is built on the dispatch
     * thread.
     */
    public void track(@NonNull String key, DotExt ext) {
        DotRequest request = mDispatchThread.obtainRequest();
        request.key = key;
        request.ext = ext;
        request.type = TYPE_TRACK;
        mDispatchThread.enqueue(request);
    }

    public void trackImmediate(@NonNull String key, DotExt ext) {
        DotRequest request = mDispatchThread.obtainRequest();
        request.key = key;
        request.ext = ext;
        request.type = TYPE_TRACK_IMMEDIATE;
        mDispatchThread.enqueue(request);
    }

    /**
     * The cache requests are queued like track requests, so they run after any events queued
     * before them.
     */
    void saveCache() {
        DotRequest request = mDispatchThread.obtainRequest();
        request.type = TYPE_SAVE_CACHE;
        mDispatchThread.enqueue(request);
    }

    void loadCache() {
        DotRequest request = mDispatchThread.obtainRequest();
        request.type = TYPE_LOAD_CACHE;
        mDispatchThread.enqueue(request);
    }

    void uploadCache() {
        DotRequest request = mDispatchThread.obtainRequest();
        request.type = TYPE_UPLOAD_CACHE;
        mDispatchThread.enqueue(request);
    }

}
