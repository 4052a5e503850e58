// Replacement of the app's server, for runs and tests on this machine: the /v2/tool endpoints.
package com.waiji.tribe.server;

import java.math.BigDecimal;

/**
 * Tool endpoints. GET /v2/tool/timeStamp answers the server clock ({@link TribeServer#clockMillis})
 * in seconds with millisecond fraction, as a string in data, e.g. "1712345678.123"; DYNetTime
 * rounds it up to whole seconds.
 */
public final class ToolEndpoints {

    private ToolEndpoints() {
    }

    public static void register(final TribeServer server) {
        server.route("GET", "/v2/tool/timeStamp",
                request -> Reply.ok(BigDecimal.valueOf(server.clockMillis(), 3).toPlainString()));
    }
}
