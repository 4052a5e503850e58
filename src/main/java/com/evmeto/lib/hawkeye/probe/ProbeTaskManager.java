/*
 * Runs probe messages one at a time on a single background HandlerThread, each after its delay. A
 * run checks the version set through setVersion, rolls against probability, merges the probe
 * output into a result map, and reschedules the same message until times runs out.
 */
package com.evmeto.lib.hawkeye.probe;

import android.os.Handler;
import android.os.HandlerThread;

import com.evmeto.lib.hawkeye.Hawkeye;
import com.evmeto.lib.hawkeye.PerformanceBean;
import com.evmeto.lib.hawkeye.probe.dns.DNSMessage;
import com.evmeto.lib.hawkeye.probe.ping.PingMessage;
import com.evmeto.lib.hawkeye.probe.traceroute.TraceRouteMessage;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * Runs probe tasks one after another on its own thread. A task made by an older config version
 * than the current one is dropped; each run's result goes to the APM report as "apm_probe".
 */
public class ProbeTaskManager {
    private static final ProbeTaskManager instance = new ProbeTaskManager();

    /**
     * Bound to the probe thread's looper, so execute and every probe call run on that thread.
     */
    private final Handler handler;
    private final Random random = new Random();
    /**
     * Volatile: setVersion may run on a thread other than the probe thread that reads it.
     */
    private volatile int version;

    private ProbeTaskManager() {
        HandlerThread thread = new HandlerThread("Hawkeye-Probe");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static ProbeTaskManager getInstance() {
        return instance;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void sendMessage(BaseMessage message) {
        schedule(message, message.delay);
    }

    public void sendPingDelay(PingMessage message) {
        schedule(message, message.delay);
    }

    public void sendDNSDelay(DNSMessage message) {
        schedule(message, message.delay);
    }

    public void sendTraceRouteDelay(TraceRouteMessage message) {
        schedule(message, message.delay);
    }

    private void schedule(final BaseMessage message, long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                execute(message);
            }
        }, delay);
    }

    private void execute(BaseMessage message) {
        // Any mismatch drops the message, newer as well as older, and the early return also skips
        // the rescheduling below, so its remaining runs are lost.
        if (message.version != version) {
            ProbeLog.i("dropped " + message.name() + " of version " + message.version);
            return;
        }
        // nextInt(100) is 0 to 99: probability 100 always runs, 0 never runs, and 30 runs on draws
        // 0 to 29.
        if (random.nextInt(100) < message.probability) {
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("name", message.name());
            result.put("t", message.t);
            result.put("version", message.version);
            result.put("pushTaskId", message.pushTaskId);
            result.put("host", message.target());
            try {
                // A probe that throws leaves the header keys plus an error string, and the run
                // still counts toward times below.
                result.putAll(message.probe(message.target()));
            } catch (Exception e) {
                result.put("error", String.valueOf(e));
            }
            ProbeLog.i("probe " + result);
            if (message.upload) {
                PerformanceBean<Map<String, Object>> bean = new PerformanceBean<>();
                bean.ac = "apm_probe";
                bean.oct = System.currentTimeMillis();
                bean.e = result;
                Hawkeye.getInstance().addProbe(bean);
            }
        }
        // times is decremented on the shared object: times 3 runs at delay, 2×delay and 3×delay
        // after sending; times 0 or 1 gives a single run.
        if (--message.times > 0) {
            schedule(message, message.delay);
        }
    }
}
