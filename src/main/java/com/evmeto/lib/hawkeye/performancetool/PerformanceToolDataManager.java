/*
 * Samples CPU, memory and frame-rate figures once a second and streams them as JSON over a
 * WebSocket. init is gated by AnalysisRuleManager.isPerformanceToolDid(); when the gate passes, it
 * creates the shared sample list, starts the frame counter, opens the socket, and starts a handler
 * thread that runs run() every 1000 ms. Samples enter the list through addPerformanceBean, from
 * both the frame callback and run(). Each run() snapshots the list, wraps it with five fields
 * copied from Hawkeye's common bean, uploads it and removes what it sent.
 */
package com.evmeto.lib.hawkeye.performancetool;

import android.os.Handler;
import android.os.HandlerThread;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.hawkeye.AnalysisRuleManager;
import com.evmeto.lib.hawkeye.Hawkeye;
import com.evmeto.lib.hawkeye.PerformanceBean;
import com.evmeto.lib.hawkeye.performancetool.metric.CPU;
import com.evmeto.lib.hawkeye.performancetool.metric.Memory;
import com.evmeto.lib.hawkeye.utils.DYCpuUtils;
import com.evmeto.lib.hawkeye.utils.DYRamUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PerformanceToolDataManager implements Runnable {
    /**
     * Shared between the frame callback's thread and the handler thread. It stays null unless init
     * passes its gate, and while it is null addPerformanceBean does nothing.
     */
    private List<PerformanceBean> performanceBeans;
    private Handler handler;

    private PerformanceToolDataManager() {
    }

    private static PerformanceToolDataManager performanceToolDataManager;

    public static PerformanceToolDataManager getInstance() {
        if (performanceToolDataManager == null) {
            synchronized (PerformanceToolDataManager.class) {
                if (performanceToolDataManager == null) {
                    performanceToolDataManager = new PerformanceToolDataManager();
                }
            }
        }
        return performanceToolDataManager;
    }

    public void init() {
        if (AnalysisRuleManager.isPerformanceToolDid()) {
            // A copy-on-write list lets the frame callback add samples while run() iterates and
            // removes on the handler thread, without locking.
            performanceBeans = new CopyOnWriteArrayList<>();
            new PerformanceToolFPSManager().start();
            PerformanceToolUploadManager.getInstance().connect();
            HandlerThread handlerThread = new HandlerThread("Hawkeye-PerformanceTool");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
            // The first sample is taken one second after init, and run() re-posts itself with the
            // same delay.
            handler.postDelayed(this, 1000);
        }
    }

    @Override
    public void run() {
        try {
            BasePerformanceToolBean basePerformanceToolBean = new BasePerformanceToolBean();
            basePerformanceToolBean.event = "events";

            PerformanceToolDataBean performanceToolDataBean = new PerformanceToolDataBean();

            PerformanceToolCommonBean performanceToolCommonBean = new PerformanceToolCommonBean();
            performanceToolCommonBean.av = Hawkeye.getInstance().getCommonBean().av;
            performanceToolCommonBean.ct = Hawkeye.getInstance().getCommonBean().ct;
            performanceToolCommonBean.d = Hawkeye.getInstance().getCommonBean().d;
            performanceToolCommonBean.ov = Hawkeye.getInstance().getCommonBean().ov;
            performanceToolCommonBean.pm = Hawkeye.getInstance().getCommonBean().pm;
            performanceToolDataBean.common = performanceToolCommonBean;


            List<PerformanceBean> metrics = new ArrayList<>();
            CPU cpu = new CPU();
            // The CPU rate is scaled by 100 before formatting, so a rate of 0.125 is sent as
            // "12.5".
            cpu.val = String.valueOf(DYCpuUtils.getCurProcessCpuRate() * 100.0);
            addPerformanceBean("cpu", cpu);
            Memory memory = new Memory();
            memory.val = String.valueOf(DYRamUtils.getRunningAppProcessInfo(DYEnvConfig.context) / 1024);
            memory.per = String.valueOf(DYRamUtils.getCurProcessRamRate(DYEnvConfig.context) * 100.0F);
            addPerformanceBean("mem", memory);

            // CPU and memory go through the shared list rather than straight into metrics, so this
            // snapshot also carries any FPS samples added since the last tick.
            metrics.addAll(performanceBeans);

            performanceToolDataBean.metrics = metrics;
            basePerformanceToolBean.data = performanceToolDataBean;
            PerformanceToolUploadManager.getInstance().upload(new Gson().toJson(basePerformanceToolBean));
            // The copied entries are removed even when the socket is closed, so samples taken
            // while disconnected are discarded, not resent.
            performanceBeans.removeAll(metrics);
            // The reschedule sits inside the try, so an exception anywhere above stops further
            // sampling.
            handler.postDelayed(this, 1000);
        } catch (Exception ignored) {
        }
    }

    private <T> PerformanceBean<T> generate(String ac, T o) {
        PerformanceBean<T> performanceBean = new PerformanceBean<>();
        performanceBean.ac = ac;
        performanceBean.oct = System.currentTimeMillis();
        performanceBean.e = o;
        return performanceBean;
    }

    public <T> void addPerformanceBean(String ac, T e) {
        if (performanceBeans != null) {
            performanceBeans.add(generate(ac, e));
        }
    }
}
