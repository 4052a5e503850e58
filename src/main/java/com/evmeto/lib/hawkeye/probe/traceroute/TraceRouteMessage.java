package com.evmeto.lib.hawkeye.probe.traceroute;

import com.evmeto.lib.hawkeye.probe.BaseMessage;

import java.net.InetAddress;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Finds how many hops away the host is: echo requests with a growing time-to-live, up to ttl; -1
 * when it was not reached.
 */
public class TraceRouteMessage extends BaseMessage {
    public int ttl = 30;

    @Override
    protected String name() {
        return "traceroute";
    }

    @Override
    protected Map<String, Object> probe(String target) throws Exception {
        InetAddress address = InetAddress.getByName(target);
        int hops = -1;
        for (int hop = 1; hop <= ttl && hops < 0; hop++) {
            if (address.isReachable(null, hop, 1000)) {
                hops = hop;
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("ip", address.getHostAddress());
        result.put("hops", hops);
        return result;
    }
}
