/*
 * Turns server-side probe configuration into ping, traceroute, speed and DNS tasks for
 * ProbeTaskManager, in three modes tracked by state. Normal mode polls a task version for a random
 * sample of devices and refetches the task list when the version changes. Push mode follows one
 * task id, which comes from onPush, from a saved id at start, or from the id onActive gets by
 * posting the device UUID. All remote calls block on one handler thread, which also runs most
 * state changes. The version is set to 0 whenever a mode switches off.
 */
package com.evmeto.lib.hawkeye.probe.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.hawkeye.AnalysisRuleManager;
import com.evmeto.lib.hawkeye.LocationList;
import com.evmeto.lib.hawkeye.probe.BaseMessage;
import com.evmeto.lib.hawkeye.probe.ProbeLog;
import com.evmeto.lib.hawkeye.probe.ProbeTaskManager;
import com.evmeto.lib.hawkeye.probe.dns.DNSMessage;
import com.evmeto.lib.hawkeye.probe.ping.PingMessage;
import com.evmeto.lib.hawkeye.probe.speed.SpeedMessage;
import com.evmeto.lib.hawkeye.probe.traceroute.TraceRouteMessage;
import com.evmeto.lib.utils.DYUUIDUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Random;

import okhttp3.HttpUrl;

public class PollingConfigManager {
    private static final int POLLING_NONE_STATE = 0;
    private static final int POLLING_NORMAL_STATE = 1;
    private static final int POLLING_ACTIVE_STATE = 2;
    private static final int POLLING_PUSH_STATE = 3;
    private Handler handler;

    /**
     * Written by the queued runnables on the handler thread, and once by start() on its caller's
     * thread.
     */
    private int state = POLLING_NONE_STATE;

    /**
     * Volatile with double-checked locking, so only one instance and one handler thread are
     * created.
     */
    private static volatile PollingConfigManager pollingConfigManager;
    private Gson gson;

    public static PollingConfigManager getInstance() {
        if (pollingConfigManager == null) {
            synchronized (PollingConfigManager.class) {
                if (pollingConfigManager == null) {
                    pollingConfigManager = new PollingConfigManager();
                }
            }
        }
        return pollingConfigManager;
    }

    private PollingConfigManager() {
        // Every config fetch below runs on this thread, so the blocking Retrofit execute() calls
        // stay off the caller's thread.
        HandlerThread handlerThread = new HandlerThread("pollingConfigThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        gson = new Gson();
    }

    /**
     * Preference file and keys holding the saved push id and the state to resume with.
     */
    private String SP_KEY = "probePollingKey";
    private String SP_PUSH_ID_KEY = "probePollingPushIdKey";
    private String SP_PUSH_STATE_KEY = "probePollingPushStateKey";

    public void start() {
        try {
            SharedPreferences sharedPreferences = DYEnvConfig.context.getSharedPreferences(SP_KEY, Context.MODE_PRIVATE);
            String id = sharedPreferences.getString(SP_PUSH_ID_KEY, "");
            // Without a saved id the saved state is ignored, so clearing the id alone is enough to
            // end push mode across restarts.
            state = TextUtils.isEmpty(id) ? POLLING_NONE_STATE : sharedPreferences.getInt(SP_PUSH_STATE_KEY, POLLING_NONE_STATE);
            if (TextUtils.isEmpty(id)) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            PollingConfigBean pollingConfigBean = getPollingConfigBean();
                            if (pollingConfigBean != null) {
                                if (pollingConfigBean.pollingSwitch) {
                                    // Only one start in sample runs normal polling; for example,
                                    // sample 100 gives a 1% chance. A sample of zero or less makes
                                    // nextInt throw, which is logged below.
                                    if (new Random().nextInt(pollingConfigBean.sample) == 0) {
                                        executePollingConfig(pollingConfigBean);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            ProbeLog.i("Exception normal " + e.getMessage());
                        }
                    }
                }, 1000);
            } else {
                // A saved id resumes push polling at once, with the restored state.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            executePushPollingConfig(id);
                        } catch (Exception e) {
                            ProbeLog.i("Exception push " + e.getMessage());
                            // A first push fetch that throws is retried every 10 s until it
                            // completes without throwing.
                            handler.postDelayed(this, 10000);
                        }
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    private PollingConfigBean getPollingConfigBean() throws Exception {
        // A positive location is sent as the area query; zero or a negative value uses the
        // endpoint without it.
        int location = LocationList.getLocation();
        ProbeConfigApi probeConfigApi = ProbeConfigApiManager.getInstance().getProbeConfigApi();
        PollingConfigBean configBean;
        if (location > 0) {
            // Retrofit's body() is null for a non-2xx response, so the returned bean can be null.
            configBean = probeConfigApi.getPollingConfig(location).execute().body();
        } else {
            configBean = probeConfigApi.getPollingConfig().execute().body();
        }
        ProbeLog.i("PollingConfigBean: " + configBean);
        return configBean;
    }

    /**
     * Same area rule as getPollingConfigBean. A null result makes the caller's loop throw on
     * configData.config.
     */
    private ConfigData getConfigData() throws IOException {
        int location = LocationList.getLocation();
        ProbeConfigApi probeConfigApi = ProbeConfigApiManager.getInstance().getProbeConfigApi();
        ConfigData configData;
        if (location > 0) {
            configData = probeConfigApi.getConfigData(location).execute().body();
        } else {
            configData = probeConfigApi.getConfigData().execute().body();
        }
        return configData;
    }

    private void executePollingConfig(PollingConfigBean pollingConfigBean) throws Exception {
        if (pollingConfigBean != null && pollingConfigBean.pollingSwitch) {
            // Tasks are dispatched only when the server version differs from the running one;
            // otherwise this call just schedules the next poll.
            if (pollingConfigBean.version != ProbeTaskManager.getInstance().getVersion()) {
                // The version is stored before the task list is fetched, so if that fetch throws,
                // later polls with the same version skip dispatch.
                ProbeTaskManager.getInstance().setVersion(pollingConfigBean.version);
                ConfigData configData = getConfigData();
                for (ConfigBean c : configData.config) {
                    ProbeLog.i("Normal configBean " + c);
                    // Disabled entries, entries with zero probability and names createMessage does
                    // not know are all skipped.
                    if (c.switchOn && c.probability > 0) {
                        BaseMessage baseMessage = createMessage(c.name);
                        if (baseMessage != null) {
                            baseMessage.version = pollingConfigBean.version;
                            // Intervals arrive in seconds, so 30 becomes a 30000 ms delay.
                            baseMessage.delay = c.interval * 1000L;
                            baseMessage.ar = c.args;
                            baseMessage.t = c.id;
                            baseMessage.times = c.times;
                            baseMessage.probability = c.probability;
                            ProbeTaskManager.getInstance().sendMessage(baseMessage);
                        }
                    }
                }
            }
            // Poll intervals are in seconds with a 10 s floor: an interval of 5 gives 10000 ms and
            // 60 gives 60000 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Runs only while state is NONE or NORMAL and sets it to NORMAL before
                        // fetching, so push or active mode makes it do nothing.
                        if (state == POLLING_NONE_STATE || state == POLLING_NORMAL_STATE) {
                            state = POLLING_NORMAL_STATE;
                            PollingConfigBean pollingConfigBean = getPollingConfigBean();
                            // A null bean throws here, and the empty catch ends the polling chain.
                            if (pollingConfigBean.pollingSwitch) {
                                executePollingConfig(pollingConfigBean);
                            } else {
                                // Switching off returns to NONE and resets the version to 0, so a
                                // later config with any non-zero version dispatches again.
                                state = POLLING_NONE_STATE;
                                ProbeTaskManager.getInstance().setVersion(0);

                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }, pollingConfigBean.interval * 1000 < 10000 ? 10000 : pollingConfigBean.interval * 1000);
        } else {
            // A null or switched-off config ends normal mode without scheduling another poll.
            state = POLLING_NONE_STATE;
            ProbeTaskManager.getInstance().setVersion(0);
        }
    }

    private void executePushPollingConfig(String id) throws Exception {
        ProbeConfigApi probeConfigApi = ProbeConfigApiManager.getInstance().getProbeConfigApi();
        // The id is sent as the key query; push configs have no area variant.
        PushPollingConfigBean pushPollingConfigBean = probeConfigApi.getPushPollingConfig(id).execute().body();
        if (pushPollingConfigBean != null && pushPollingConfigBean.pollingSwitch) {
            SharedPreferences sharedPreferences = DYEnvConfig.context.getSharedPreferences(SP_KEY, Context.MODE_PRIVATE);
            // Saving the id and the current state on every successful round lets start() resume
            // this mode after a restart.
            sharedPreferences.edit().putString(SP_PUSH_ID_KEY, id).apply();
            sharedPreferences.edit().putInt(SP_PUSH_STATE_KEY, state).apply();
            if (pushPollingConfigBean.version != ProbeTaskManager.getInstance().getVersion()) {
                ProbeTaskManager.getInstance().setVersion(pushPollingConfigBean.version);
                // Push configs carry their task list inline, so no second fetch is needed, and
                // each message records the push id.
                for (ConfigBean c : pushPollingConfigBean.config) {
                    if (c.switchOn && c.probability > 0) {
                        BaseMessage baseMessage = createMessage(c.name);
                        if (baseMessage != null) {
                            baseMessage.version = pushPollingConfigBean.version;
                            baseMessage.delay = c.interval * 1000L;
                            baseMessage.ar = c.args;
                            baseMessage.t = c.id;
                            baseMessage.times = c.times;
                            baseMessage.probability = c.probability;
                            baseMessage.pushTaskId = id;
                            ProbeTaskManager.getInstance().sendMessage(baseMessage);
                        }
                    }
                }
            }
            // The push chain does not check state. It keeps running at the same floored interval
            // until a response is null or switched off, and exceptions retry after 10 s.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        executePushPollingConfig(id);
                    } catch (Exception e) {
                        ProbeLog.i("Exception push " + e.getMessage());
                        handler.postDelayed(this, 10000);
                    }
                }
            }, pushPollingConfigBean.interval * 1000 < 10000 ? 10000 : pushPollingConfigBean.interval * 1000);
        } else {
            state = POLLING_NONE_STATE;
            // Clearing the saved id makes the next start() fall back to sampled normal polling.
            DYEnvConfig.context.getSharedPreferences(SP_KEY, Context.MODE_PRIVATE).edit().putString(SP_PUSH_ID_KEY, "").apply();
            ProbeTaskManager.getInstance().setVersion(0);
        }
    }

    private BaseMessage createMessage(String name) {
        BaseMessage baseMessage = null;
        // An unknown name returns null; "curl" maps to the speed probe.
        if (name.equals("ping")) {
            baseMessage = new PingMessage();
        } else if (name.equals("traceroute")) {
            baseMessage = new TraceRouteMessage();
        } else if (name.equals("curl")) {
            baseMessage = new SpeedMessage();
        } else if (name.equals("resolve")) {
            baseMessage = new DNSMessage();
        }
        return baseMessage;
    }

    public void onPush(final String id) {
        ProbeLog.i("onPush id " + id);
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A push arriving while already in push mode is ignored, even with a different
                    // id; from any other mode it starts a push chain. Failures are only logged,
                    // with no retry.
                    if (state != POLLING_PUSH_STATE) {
                        state = POLLING_PUSH_STATE;
                        executePushPollingConfig(id);
                    }
                } catch (Exception e) {
                    ProbeLog.i("Exception push " + e.getMessage());
                }
            }
        });
    }

    /**
     * Skipped during push or active mode. Otherwise it posts the device id and follows the returned
     * task id through the push flow.
     */
    public void onActive() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (state != POLLING_PUSH_STATE && state != POLLING_ACTIVE_STATE) {
                        ProbeConfigApi probeConfigApi = ProbeConfigApiManager.getInstance().getProbeConfigApi();
                        // The device UUID goes in dids, with clientSys set to "android". A null
                        // body leaves the state unchanged.
                        ActiveConfigBean activeConfigBean = probeConfigApi.postActive(DYUUIDUtils.getUUID(), "android").execute().body();
                        ProbeLog.i(String.valueOf(activeConfigBean));
                        if (activeConfigBean != null) {
                            // ACTIVE is set before the push fetch, so it is the state saved with
                            // the returned id.
                            state = POLLING_ACTIVE_STATE;
                            executePushPollingConfig(activeConfigBean.id);
                        }
                    }
                } catch (Exception e) {
                    ProbeLog.i("Exception onActive " + e.getMessage());
                }
            }
        });
    }

    private boolean isWriteLogUrl(String url) {
        // passivity_probe_url is a comma-separated list whose entries are matched as plain
        // substrings of the whole URL, so an entry can match in the path or query as well as the
        // host.
        if (AnalysisRuleManager.getVersion(DYEnvConfig.context).passivity_probe_url != null) {
            String[] hosts = AnalysisRuleManager.getVersion(DYEnvConfig.context).passivity_probe_url.split(",");
            for (String host : hosts) {
                if (url.contains(host)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void onWriteLog(String url) {
        try {
            if (isWriteLogUrl(url)) {
                // HttpUrl.parse returns null for an unparseable URL, and the resulting exception
                // is caught and logged below.
                HttpUrl httpUrl = HttpUrl.parse(url);
                PingMessage pingMessage = new PingMessage();
                pingMessage.host = httpUrl.host();
                pingMessage.version = 0;
                pingMessage.delay = 0;
                // Each passive probe runs once with zero delay and upload off; the ping uses count
                // 10 and the traceroute uses ttl 30.
                pingMessage.count = 10;
                pingMessage.upload = false;
                pingMessage.times = 1;
                pingMessage.version = ProbeTaskManager.getInstance().getVersion();
                ProbeTaskManager.getInstance().sendPingDelay(pingMessage);

                DNSMessage dnsMessage = new DNSMessage();
                dnsMessage.host = httpUrl.host();
                dnsMessage.version = 0;
                dnsMessage.delay = 0;
                dnsMessage.upload = false;
                dnsMessage.times = 1;
                dnsMessage.version = ProbeTaskManager.getInstance().getVersion();
                ProbeTaskManager.getInstance().sendDNSDelay(dnsMessage);

                TraceRouteMessage traceRouteMessage = new TraceRouteMessage();
                traceRouteMessage.host = httpUrl.host();
                traceRouteMessage.version = 0;
                traceRouteMessage.delay = 0;
                traceRouteMessage.upload = false;
                traceRouteMessage.times = 1;
                traceRouteMessage.ttl = 30;
                traceRouteMessage.version = ProbeTaskManager.getInstance().getVersion();
                ProbeTaskManager.getInstance().sendTraceRouteDelay(traceRouteMessage);
            }
        } catch (Exception e) {
            ProbeLog.i("Exception onWriteLog " + e.getMessage());
        }
    }
}
