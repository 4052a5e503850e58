/*
 * Detects main-thread stalls by installing itself as the main Looper's message printer. Each
 * message-start line schedules this object on a background HandlerThread after the configured
 * stuck_time, and each finish line cancels it, so run fires only when one message runs longer than
 * that delay. run counts the stall and, when this session was picked for tracing or the
 * performance tool is on, records the main thread's stack and CPU rate as a "stuck" entry. start
 * must run before any message is logged, because println posts to dumpHandler.
 */
package com.evmeto.lib.hawkeye.block;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Printer;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.hawkeye.AnalysisRuleManager;
import com.evmeto.lib.hawkeye.performancetool.PerformanceToolDataManager;
import com.evmeto.lib.hawkeye.utils.DYCpuUtils;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class BlockCanary implements Printer, Runnable {

    private static volatile BlockCanary instance;
    private boolean isHasChecked = false;
    private boolean isValid = false;
    private Handler dumpHandler;
    private AtomicInteger count = new AtomicInteger(0);
    private boolean isTrace;

    private BlockCanary() {
    }

    public static BlockCanary getInstance() {
        if (null == instance) {
            synchronized (BlockCanary.class) {
                if (null == instance) {
                    instance = new BlockCanary();
                }
            }
        }
        return instance;
    }

    public void start() {
        //发送是否trace堆栈的种子
        if (AnalysisRuleManager.getVersion(DYEnvConfig.context).stuck_trace_sample > 0 && new Random().nextInt(AnalysisRuleManager.getVersion(DYEnvConfig.context).stuck_trace_sample) == 0) {
            isTrace = true;
        }
        HandlerThread blockThread = new HandlerThread("Hawkeye-BlockCanary");
        blockThread.start();
        dumpHandler = new Handler(blockThread.getLooper());

        // The first CPU rate read happens once on the dump thread at start, before any stall is
        // seen.
        dumpHandler.post(new Runnable() {
            @Override
            public void run() {
                //提前获取一次cpu使用率
                DYCpuUtils.getCurProcessCpuRate();
            }
        });
        // Android's Looper prints a line starting with '>' before dispatching each message and one
        // starting with '<' after it.
        Looper.getMainLooper().setMessageLogging(this);
    }

    @Override
    public void println(String x) {
        //判断消息的头尾，来通知sub-thread线程工作
        if (!isHasChecked) {
            // Only the very first line is tested, once; if it starts with neither marker, every
            // later line is ignored. An empty first line would throw at charAt(0).
            isValid = x.charAt(0) == '>' || x.charAt(0) == '<';
            isHasChecked = true;
        }

        if (!isValid) {
            return;
        }

        if (x.charAt(0) == '>') {
            startMonitor();
        } else {
            removeMonitor();
        }
    }

    public int getAndCleanBlockCount() {
        // Returns the stalls counted since the last call and resets to zero, so each caller's
        // value covers a separate interval.
        return count.getAndSet(0);
    }

    private void startMonitor() {
        // Clearing first leaves at most one pending check, timed from the latest message start.
        dumpHandler.removeCallbacks(this);
        dumpHandler.postDelayed(this, AnalysisRuleManager.getVersion(DYEnvConfig.context).stuck_time);
    }

    private void removeMonitor() {
        dumpHandler.removeCallbacks(this);
    }

    @Override
    public void run() {
        // Runs on the dump thread while the main thread reads and resets the count, hence the
        // atomic counter.
        count.incrementAndGet();

        if (isTrace || AnalysisRuleManager.isPerformanceToolDid()) {
            StringBuilder traceBuilder = new StringBuilder();
            // The stack is taken when the delay expires, while the main thread may still be inside
            // the slow message.
            StackTraceElement[] stackTrace = Looper.getMainLooper().getThread().getStackTrace();
            for (StackTraceElement stackTraceElement : stackTrace) {
                traceBuilder.append(stackTraceElement.toString()).append("\r\n");
            }
            BlockBean blockBean = new BlockBean();
            blockBean.cpu = DYCpuUtils.getCurProcessCpuRate();
            blockBean.trace = traceBuilder.toString();
            PerformanceToolDataManager.getInstance().addPerformanceBean("stuck", blockBean);
        }
    }
}
