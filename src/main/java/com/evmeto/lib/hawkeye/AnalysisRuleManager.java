package com.evmeto.lib.hawkeye;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.evmeto.lib.hawkeye.converter.FastJsonConverterFactory;
import com.evmeto.lib.hawkeye.okhttp.OkHttpClientManager;
import com.evmeto.lib.hawkeye.probe.config.ProbeConfigApiManager;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

/**
 * The APM rules of this device: fetched from the config host (GET big/apm/front/config/rule?did=)
 * and kept in the "hawkeye_rule" preferences, so a start without network uses the last ones.
 */
public class AnalysisRuleManager {
    private static final String SP_NAME = "hawkeye_rule";
    private static final String SP_KEY = "rule";

    interface RuleApi {
        @GET("big/apm/front/config/rule")
        @Headers("Cache-Control: no-cache")
        Call<AnalysisRuleBean> getRule(@Query("did") String did);
    }

    private static volatile AnalysisRuleBean rule;

    /** The current rules; the stored ones, or the defaults, until {@link #update} got new ones. */
    public static AnalysisRuleBean getVersion(Context context) {
        AnalysisRuleBean current = rule;
        if (current == null) {
            String stored = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(SP_KEY, null);
            current = stored == null ? new AnalysisRuleBean() : JSON.parseObject(stored, AnalysisRuleBean.class);
            rule = current;
        }
        return current;
    }

    /** Fetches this device's rules (blocking) and keeps them; on failure the current ones stay. */
    static void update(Context context, String did) {
        try {
            AnalysisRuleBean fetched = new Retrofit.Builder()
                    .baseUrl(ProbeConfigApiManager.BASE_URL)
                    .client(OkHttpClientManager.getInstance().getOkHttpClient())
                    .addConverterFactory(FastJsonConverterFactory.create())
                    .build().create(RuleApi.class).getRule(did).execute().body();
            if (fetched != null) {
                rule = fetched;
                context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                        .putString(SP_KEY, JSON.toJSONString(fetched)).apply();
            }
        } catch (Exception e) {
            getVersion(context);
        }
    }

    public static boolean isWhiteDid() {
        AnalysisRuleBean current = rule;
        return current != null && current.white_did;
    }

    public static boolean isPerformanceToolDid() {
        AnalysisRuleBean current = rule;
        return current != null && current.performance_tool_did;
    }
}
