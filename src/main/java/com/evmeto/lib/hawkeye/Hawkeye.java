package com.evmeto.lib.hawkeye;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.evmeto.lib.hawkeye.block.BlockCanary;
import com.evmeto.lib.hawkeye.network.NetworkBean;
import com.evmeto.lib.hawkeye.network.NetworkDataAnalysis;
import com.evmeto.lib.hawkeye.network.NetworkUploadManager;
import com.evmeto.lib.hawkeye.path.PathDataManager;
import com.evmeto.lib.hawkeye.performancetool.PerformanceToolDataManager;
import com.evmeto.lib.hawkeye.probe.config.PollingConfigManager;
import com.evmeto.lib.utils.DYAppUtils;
import com.evmeto.lib.utils.DYUUIDUtils;
import com.evmeto.sdk.net.eventlistener.NetworkInfo;

import okhttp3.Headers;

/**
 * The APM probes. {@link #init} watches the pages (path events), fetches this device's rules, then
 * starts the stall watch, the performance tool (for devices the rules name), the probe config
 * polling and the periodic uploads of path events and of the net SDK's requests. Path events go up every sample_upload_interval seconds and when
 * the app goes to the background, if this start was sampled (behavior_sample_rate); probe results
 * go up at once.
 */
public class Hawkeye {
    private static final Hawkeye instance = new Hawkeye();

    private Context context;
    private final CommonBean commonBean = new CommonBean();
    private final PathDataManager pathDataManager = new PathDataManager();
    private final DataAnalysis<Object> pathAnalysis = new DataAnalysis<>();
    private final DataAnalysis<Object> probeAnalysis = new DataAnalysis<>();
    private final NetworkDataAnalysis networkAnalysis = new NetworkDataAnalysis();
    private final NetworkUploadManager networkUploadManager = new NetworkUploadManager();
    private final UploadManager pathUploadManager = new UploadManager() {
        @Override
        public boolean canUpload() {
            return pathDataManager.upload();
        }

        @Override
        protected long delayTime() {
            return period();
        }

        @Override
        protected long period() {
            return AnalysisRuleManager.getVersion(context).sample_upload_interval * 1000L;
        }

        @Override
        protected int type() {
            return 1;
        }
    };
    private final UploadManager probeUploadManager = new UploadManager() {
        @Override
        public boolean canUpload() {
            return true;
        }

        @Override
        protected long delayTime() {
            return 0;
        }

        @Override
        protected long period() {
            return 0;
        }

        @Override
        protected int type() {
            return 2;
        }
    };

    public static Hawkeye getInstance() {
        return instance;
    }

    public void init(final Application application) {
        context = application;
        commonBean.av = DYAppUtils.getVersionName();
        commonBean.ct = "android";
        commonBean.d = DYUUIDUtils.getUUID();
        commonBean.ov = Build.VERSION.RELEASE;
        commonBean.pm = Build.MODEL;
        application.registerActivityLifecycleCallbacks(pathDataManager);
        final Handler main = new Handler(Looper.getMainLooper());
        Thread rules = new Thread(new Runnable() {
            @Override
            public void run() {
                AnalysisRuleManager.update(application, commonBean.d);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        BlockCanary.getInstance().start();
                        PerformanceToolDataManager.getInstance().init();
                        PollingConfigManager.getInstance().start();
                        pathUploadManager.start(pathAnalysis, "path");
                        networkUploadManager.start(networkAnalysis, "network");
                    }
                });
            }
        }, "Hawkeye-rules");
        rules.setDaemon(true);
        rules.start();
    }

    public Context getContext() {
        return context;
    }

    public CommonBean getCommonBean() {
        return commonBean;
    }

    public PathDataManager getPathDataManager() {
        return pathDataManager;
    }

    @SuppressWarnings("unchecked")
    public void add(PerformanceBean performanceBean) {
        pathAnalysis.add(performanceBean);
    }

    /** A probe result, sent at once. */
    @SuppressWarnings("unchecked")
    public void addProbe(PerformanceBean performanceBean) {
        probeAnalysis.add(performanceBean);
        probeUploadManager.flush(probeAnalysis, "probe");
    }

    /** A request the app's net SDK made, kept if sampled (see NetworkDataAnalysis). */
    public void addNetwork(NetworkInfo info) {
        NetworkBean bean = new NetworkBean();
        bean.requestHeader = info.getRequestId() == null ? Headers.of() : Headers.of("x-dy-traceid", info.getRequestId());
        bean.url = info.getUrl();
        bean.method = info.getMethod();
        bean.code = info.getResponseCode();
        bean.err = info.getErrorCode();
        bean.dns = info.getDnsTime();
        bean.connect = info.getConnectTime();
        bean.response = info.getResponseHeadersTime();
        PerformanceBean<NetworkBean> performanceBean = new PerformanceBean<>();
        performanceBean.ac = "apm_network";
        performanceBean.oct = System.currentTimeMillis();
        performanceBean.e = bean;
        networkAnalysis.add(performanceBean);
    }

    /** Sends the path events collected so far now; reason 2: the app went to the background. */
    public void upload(int reason) {
        pathUploadManager.flush(pathAnalysis, "path_" + reason);
    }
}
