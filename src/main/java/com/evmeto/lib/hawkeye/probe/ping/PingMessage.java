package com.evmeto.lib.hawkeye.probe.ping;

import com.evmeto.lib.hawkeye.probe.BaseMessage;

import java.net.InetAddress;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends count echo requests (1 s timeout each) to the host: how many came back and their average
 * round trip (ms, -1 when none did).
 */
public class PingMessage extends BaseMessage {
    public int count = 4;

    @Override
    protected String name() {
        return "ping";
    }

    @Override
    protected Map<String, Object> probe(String target) throws Exception {
        InetAddress address = InetAddress.getByName(target);
        int received = 0;
        long total = 0;
        for (int i = 0; i < count; i++) {
            long start = System.currentTimeMillis();
            if (address.isReachable(1000)) {
                received++;
                total += System.currentTimeMillis() - start;
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("ip", address.getHostAddress());
        result.put("sent", count);
        result.put("received", received);
        result.put("avg", received == 0 ? -1 : total / received);
        return result;
    }
}
