/*
 * Resolves the target to all its addresses through InetAddress and reports them as text, along
 * with the lookup's wall-clock time.
 */
package com.evmeto.lib.hawkeye.probe.dns;

import com.evmeto.lib.hawkeye.probe.BaseMessage;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Resolves the host: its addresses and the time taken (ms).
 */
public class DNSMessage extends BaseMessage {
    @Override
    protected String name() {
        return "resolve";
    }

    @Override
    protected Map<String, Object> probe(String target) throws Exception {
        long start = System.currentTimeMillis();
        List<String> ips = new ArrayList<>();
        // An unresolvable name throws UnknownHostException, which ProbeTaskManager records as the
        // run's error; an IP literal returns at once without a lookup.
        for (InetAddress address : InetAddress.getAllByName(target)) {
            ips.add(address.getHostAddress());
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("ips", ips);
        result.put("cost", System.currentTimeMillis() - start);
        return result;
    }
}
