/*
 * Runs the app's startup initializers in stages. The constructor builds a fixed list of
 * AppInitItem entries, keeps those meant for the current process, drops debug-only ones outside
 * debug builds, and groups the rest by stage. Each process(stage, listener) call on the main
 * thread runs that stage's items: items marked for an independent thread each get a new thread,
 * async items share one background HandlerThread in the main process, and the rest run inline. It
 * then waits up to three seconds for the independent threads. A shared AtomicInteger counts
 * finished items, and the thread that finishes the last one calls the listener.
 */
package com.evmeto.init.api.app;

import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.evmeto.comment.init.CommentInit;
import com.evmeto.init.common.app.AppInitItem;
import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.dylog.log.StepLog;
import com.dranorex.moduledebug.init.DebugInfoAppInit;
import com.evmeto.module.WebViewInit;
import com.evmeto.module.base.appinit.CrashHandlerAppInit;
import com.evmeto.module.base.appinit.DotAppInit;
import com.evmeto.module.base.appinit.WsAppInit;
import com.evmeto.module.base.appinit.IdentifyAppInit;
import com.evmeto.module.base.appinit.LebIpcAppInit;
import com.evmeto.module.base.appinit.HawkeyeAppInit;
import com.evmeto.module.base.appinit.DYWorkManagerAppInit;
import com.evmeto.module.base.appinit.ImageLoaderAppInit;
import com.evmeto.module.base.appinit.LoadConfigAppInit;
import com.evmeto.module.base.appinit.MMKVAppInit;
import com.evmeto.module.base.appinit.SyncServiceTimeAppInit;
import com.evmeto.module.base.appinit.net.NetSDKAppInit;
import com.evmeto.module.rn.launch.RNApplicationAppInit;
import com.evmeto.sdk.user.launch.UserAppInit;
import com.orhanobut.logger.MasterLog;
import com.dranorex.BuglyAppInit;
import com.dranorex.im.appinit.IMAppinit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 管理AppInit的初始化，按进程和阶段筛选AppInit，可在独立线程或异步线程中执行，
 * 一个阶段的AppInit全部执行完成后回调ProcessFinishListener
 */
public class AppInitTask {
    private Application application;

    //当前进程的名字
    private String processName;

    //列出所有需要初始化的AppInit，做一些队列筛选
    private List<AppInitItem> items = new ArrayList<>();
    /**
     * Maps a stage number to the items run at that stage; filled once by filterItems and read by
     * process.
     */
    private Map<Integer, List<AppInitItem>> itemsByStage = new HashMap<>();
    /**
     * Priorities of finished items, appended from the main thread, the HandlerThread and
     * independent threads at the same time, which is why a copy-on-write list is used; it is never
     * reset between stages, so later debug prints include earlier stages.
     */
    private CopyOnWriteArrayList<Integer> priorities = new CopyOnWriteArrayList<>();
    private Handler handler;

    //是否是主进程
    private boolean isMainProcess;
    //是否是debug
    private boolean debug;
    //非主进程的AppInit统一使用的初始化阶段
    private int stage;
    private int mainStage;
    private static final String TIME_TAG = "launcherTime";
    private static final String LAUNCHER_TAG = "launcher";
    /**
     * Millisecond base for the elapsed times logged per item; zero means unset and is replaced by
     * the first process call.
     */
    private long startTime;

    public AppInitTask(Application application, String processName, String mainProcessName, int stage, int mainStage, boolean debug) {
        this.application = application;
        // Compared before the name is bracketed, so mainProcessName must be passed in plain form.
        isMainProcess = TextUtils.equals(processName, mainProcessName);
        // Brackets the name, e.g. "app" becomes "[app]", so filterItems matches it as a whole
        // token inside an item's process string rather than as a loose substring.
        this.processName = "[" + processName + "]";
        this.mainStage = mainStage;
        this.stage = stage;
        this.debug = debug;
        initItems();
        filterItems();
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * A stage with no items returns at once without calling processFinishListener, and it does so
     * before the main-thread check, so such calls never throw. The listener can run on the main
     * thread or on a worker thread, depending on which item finishes last.
     */
    public void process(int processStage, ProcessFinishListener processFinishListener) {
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
        List<AppInitItem> appInitItems = itemsByStage.get(processStage);
        if (appInitItems == null || appInitItems.isEmpty()) {
            return;
        }
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new RuntimeException("必须在主线程中调用AppInitTask.process方法");
        }
        // Counts items that get their own thread; e.g. two of five items gives a latch of two and
        // a shared counter of five.
        int threadCout = 0;
        for (AppInitItem appInitItem : appInitItems) {
            threadCout = appInitItem.independentThread ? threadCout + 1 : threadCout;
        }
        // Covers every item in the stage, not only the threaded ones, so the listener fires once,
        // after all of them.
        final AtomicInteger atomicInteger = new AtomicInteger(appInitItems.size());
        CountDownLatch countDownLatch = null;
        if (threadCout > 0) {
            countDownLatch = new CountDownLatch(threadCout);
        }
        //独立线程的AppInit开启新的线程执行，其他的交给dispatchInit
        for (AppInitItem appInitItem : appInitItems) {
            if (appInitItem.independentThread) {
                runInThread(appInitItem, countDownLatch, atomicInteger, processFinishListener);
                continue;
            }
            dispatchInit(appInitItem, atomicInteger, processFinishListener);
        }
        try {
            //等待独立线程的初始化完成，最多3秒
            if (countDownLatch != null) {
                // The boolean result is ignored: after a timeout, process returns while the
                // threads keep running, and the listener fires later from whichever thread
                // finishes last.
                countDownLatch.await(3, TimeUnit.SECONDS);
            }
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        // Runs after the wait, so items still queued on the HandlerThread or still running on
        // their own threads may be missing from the print.
        printPriorities(processStage);
    }

    private void printPriorities(int processStage) {
        //debug环境下打印初始化的优先级顺序
        if (DYEnvConfig.DEBUG && ((isMainProcess && processStage == mainStage) || !isMainProcess)) {
            // Sorts a snapshot instead of the live list and then puts the sorted values back, e.g.
            // 600,300,100 becomes 100,300,600.
            List objects = Arrays.asList(priorities.toArray());
            Collections.sort(objects);
            priorities.clear();
            priorities.addAll(objects);
            StringBuilder stringBuilder = new StringBuilder();
            for (Integer integer : priorities) {
                stringBuilder.append(String.valueOf(integer)).append(",");
            }
            MasterLog.c("AppInitTask", stringBuilder.toString());
        }
    }

    private void recordItemTime(AppInitItem appInitItem) {
        // Logs the time since startTime, not the item's own duration, which was stored in
        // appInitItem.time just before this call.
        String timeInfo = appInitItem.timeInfo(System.currentTimeMillis() - startTime);
        StepLog.log(LAUNCHER_TAG, timeInfo);
        // The step log is always written; priorities are collected and logcat is written only in
        // debug builds or when the debug flag was passed.
        if (DYEnvConfig.DEBUG || debug) {
            priorities.add(appInitItem.priority);
            Log.d(TIME_TAG, timeInfo);
        }
    }

    private void logInitError(Exception ex, AppInitItem appInitItem) {
        // Outside debug a failure is not logged at all, and the caller still counts the item as
        // finished.
        if (DYEnvConfig.DEBUG || debug) {
            ex.printStackTrace();
            Log.e(TIME_TAG, appInitItem.description + "初始化错误" + ex.getMessage());
        }
    }

    private void dispatchInit(final AppInitItem appInitItem, final AtomicInteger atomicInteger, final ProcessFinishListener processFinishListener) {
        // Outside the main process, async items run inline on the main thread like ordinary ones.
        if (appInitItem.asyncInit && isMainProcess) {
            //仅在主进程把异步的初始化放到HandlerThread中执行
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        long start = System.currentTimeMillis();
                        appInitItem.appInit.init(application);
                        appInitItem.time = System.currentTimeMillis() - start;
                        recordItemTime(appInitItem);
                    } catch (Exception ex) {
                        logInitError(ex, appInitItem);
                    }
                    // Called outside the try so that a failing init still moves the counter toward
                    // zero.
                    checkFinished(atomicInteger, processFinishListener);
                }
            });
        } else {
            try {
                long start = System.currentTimeMillis();
                appInitItem.appInit.init(application);
                appInitItem.time = System.currentTimeMillis() - start;
                recordItemTime(appInitItem);
            } catch (Exception ex) {
                logInitError(ex, appInitItem);
            }
            checkFinished(atomicInteger, processFinishListener);
        }
    }

    private void runInThread(final AppInitItem appInitItem, final CountDownLatch countDownLatch, final AtomicInteger atomicInteger, final ProcessFinishListener processFinishListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    long start = System.currentTimeMillis();
                    appInitItem.appInit.init(application);
                    appInitItem.time = System.currentTimeMillis() - start;
                    recordItemTime(appInitItem);
                } catch (Exception ex) {
                    logInitError(ex, appInitItem);
                }
                // Counted down even when init failed, so a failing item does not hold the
                // main-thread wait for the full three seconds.
                countDownLatch.countDown();
                checkFinished(atomicInteger, processFinishListener);
            }
        }).start();
    }

    //检查队列中是否全部执行完成，如果执行完成后调用ProcessFinishListener
    private void checkFinished(AtomicInteger atomicInteger, ProcessFinishListener processFinishListener) {
        // decrementAndGet returns zero to exactly one caller, so onFinish runs once per process
        // call even when items finish at the same time.
        int finishCount = atomicInteger.decrementAndGet();
        if (finishCount == 0) {
            processFinishListener.onFinish();
        }
    }

    private void filterItems() {
        if (items != null && !items.isEmpty()) {
            for (AppInitItem appInitItem : items) {
                //是否是对应的进程中
                if (!TextUtils.equals(appInitItem.processes, "[allprocess]")
                        && !appInitItem.processes.contains(processName)) {
                    continue;
                }
                //是否是debug模式下才需要的初始化
                if (!DYEnvConfig.DEBUG && appInitItem.onlyForDebug) {
                    continue;
                }
                // Overwrites the item's own stage, so in a non-main process every kept item lands
                // in the single stage given to the constructor.
                if (!isMainProcess) {
                    appInitItem.processStage = stage;
                }
                if (!itemsByStage.containsKey(appInitItem.processStage)) {
                    itemsByStage.put(appInitItem.processStage, new ArrayList<AppInitItem>());
                }
                itemsByStage.get(appInitItem.processStage).add(appInitItem);
            }
        }
    }

    public Handler getHandler() {
        if (handler == null) {
            // Not synchronized; within this class it is reached only through dispatchInit on the
            // main thread. The second argument is the thread priority given to HandlerThread.
            HandlerThread handlerThread = new HandlerThread(TIME_TAG + processName, 10);
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
        return handler;
    }

    private void initItems() {
        // Items are added in ascending order of the numeric third argument, and this list order
        // becomes the dispatch order within each stage.
        items.add(new AppInitItem(new CrashHandlerAppInit(), "CrashHandlerAppInit", 100, "CrashHandler初始化", "false", "[com.waiji.tribe]", "false", "false", "false", 1));
        items.add(new AppInitItem(new MMKVAppInit(), "MMKVAppInit", 200, "MMKV初始化", "false", "[com.waiji.tribe]", "false", "false", "false", 1));
        items.add(new AppInitItem(new NetSDKAppInit(), "NetSDKAppInit", 300, "新网络库初始化", "false", "[com.waiji.tribe]", "false", "false", "false", 1));
        items.add(new AppInitItem(new DotAppInit(), "DotAppInit", 400, "打点初始化", "false", "[com.waiji.tribe]", "false", "false", "false", 1));
        items.add(new AppInitItem(new WsAppInit(), "WsAppInit", 450, "长连接初始化", "false", "[com.waiji.tribe]", "false", "false", "false", 1));
        items.add(new AppInitItem(new IdentifyAppInit(), "IdentifyAppInit", 460, "设备标识初始化", "false", "[com.waiji.tribe]", "false", "false", "false", 1));
        items.add(new AppInitItem(new LebIpcAppInit(), "LebIpcAppInit", 470, "跨进程消息初始化", "false", "[com.waiji.tribe]", "false", "false", "false", 1));
        items.add(new AppInitItem(new HawkeyeAppInit(), "HawkeyeAppInit", 480, "APM初始化", "false", "[com.waiji.tribe]", "false", "false", "false", 1));
        items.add(new AppInitItem(new UserAppInit(), "UserAppInit", 550, "user初始化", "true", "[com.waiji.tribe]", "false", "false", "true", 1));
        items.add(new AppInitItem(new ImageLoaderAppInit(), "ImageLoaderAppInit", 600, "图片库初始化", "true", "[com.waiji.tribe]", "false", "false", "true", 1));
        items.add(new AppInitItem(new SyncServiceTimeAppInit(), "SyncServiceTimeAppInit", 700, "启动配置管理器同步服务器时间", "true", "[com.waiji.tribe]", "false", "false", "false", 1));
        items.add(new AppInitItem(new WebViewInit(), "WebViewInit", 1500, "WebView初始化", "false", "[allprocess]", "false", "false", "false", 1));
        items.add(new AppInitItem(new IMAppinit(), "IMAppinit", 1540, "im初始化", "false", "[com.waiji.tribe]", "false", "false", "false", 1));
        items.add(new AppInitItem(new DebugInfoAppInit(), "DebugInfoAppInit", 1570, "debugModule初始化", "false", "[com.waiji.tribe]", "false", "false", "false", 1));
        items.add(new AppInitItem(new DYWorkManagerAppInit(), "DYWorkManagerAppInit", 1600, "初始化DYWorkManager", "true", "[com.waiji.tribe]", "false", "false", "false", 3));
        items.add(new AppInitItem(new RNApplicationAppInit(), "RNApplicationAppInit", 1650, "rnModule初始化", "false", "[com.waiji.tribe]", "false", "false", "true", 1));
        items.add(new AppInitItem(new LoadConfigAppInit(), "LoadConfigAppInit", 1700, "DYLogExtraConfig初始化", "true", "[com.waiji.tribe]", "false", "false", "false", 3));
        items.add(new AppInitItem(new BuglyAppInit(), "BuglyAppInit", 3000, "BuglySDK初始化", "true", "[com.waiji.tribe]", "false", "false", "false", 1));
        items.add(new AppInitItem(new CommentInit(), "CommentInit", 3500, "详情页评论初始化", "false", "[com.waiji.tribe]", "false", "false", "false", 1));
    }
}
