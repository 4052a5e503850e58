package com.evmeto.sdk.dot2.filter;

import com.evmeto.sdk.dot2.Dot;
import com.evmeto.sdk.dot2.DotFlow;
import com.evmeto.sdk.dot2.DotInit;

import java.util.List;

/**
 * Looks at each dot before it joins the batch: a dot whose key matches one of the host's
 * interceptor configs is also sent right away to that config's url.
 */
public class DotInterceptor {

    private final DotInit dotInit;

    public DotInterceptor(DotInit dotInit) {
        this.dotInit = dotInit;
    }

    public void intercept(DotFlow flow, Dot dot) {
        List<DotInterceptorConfig> configs = dotInit.getInterceptorConfigs();
        if (configs == null) {
            return;
        }
        String key = dot.getKey();
        for (DotInterceptorConfig config : configs) {
            if (config != null && key.equals(config.key) && config.url != null) {
                flow.upload(dot, config.url);
            }
        }
    }
}
