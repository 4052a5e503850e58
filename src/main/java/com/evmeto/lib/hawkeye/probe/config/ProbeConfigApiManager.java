/*
 * Builds the ProbeConfigApi once, on first use, through Retrofit with the client from
 * OkHttpClientManager and a FastJson converter. Every endpoint path resolves against BASE_URL, and
 * all probe config calls share that client's settings.
 */
package com.evmeto.lib.hawkeye.probe.config;

import com.evmeto.lib.hawkeye.converter.FastJsonConverterFactory;
import com.evmeto.lib.hawkeye.okhttp.OkHttpClientManager;

import retrofit2.Retrofit;

public class ProbeConfigApiManager {

    /** The APM config host. */
    public static final String BASE_URL = "https://apmconfig.example";

    private ProbeConfigApi configApi;

    private static volatile ProbeConfigApiManager probeConfigApiManager;

    /**
     * Double-checked locking on a volatile field, so concurrent first calls still build only one
     * Retrofit instance.
     */
    public static ProbeConfigApiManager getInstance() {
        if (probeConfigApiManager == null) {
            synchronized (ProbeConfigApiManager.class) {
                if (probeConfigApiManager == null) {
                    probeConfigApiManager = new ProbeConfigApiManager();
                }
            }
        }
        return probeConfigApiManager;
    }

    private ProbeConfigApiManager() {
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(OkHttpClientManager.getInstance().getOkHttpClient())
                .addConverterFactory(FastJsonConverterFactory.create());
        // The returned proxy is kept and handed out by getProbeConfigApi on every call.
        configApi = builder.build().create(ProbeConfigApi.class);
    }

    public ProbeConfigApi getProbeConfigApi() {
        return configApi;
    }
}
