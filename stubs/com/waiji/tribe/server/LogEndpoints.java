// Replacement of the app's server, for runs and tests on this machine: the APM log server that
// DYLogUploadManager asks for its upload config and sends the collected log records to.
package com.waiji.tribe.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * GET /mapm/collect?bizKey=&amp;uuid= answers data's "logUploadConfig" ({status, uploadType});
 * POST /mapm/collect (form bizKey, uuid, logs: one JSON record a line) appends each record, with
 * the bizKey, to "logs" and answers how many records "logs" holds.
 */
public final class LogEndpoints {

    private LogEndpoints() {
    }

    public static void register(final TribeServer server) {
        server.route("GET", "/mapm/collect", request -> {
            if (request.query.get("bizKey") == null || request.query.get("uuid") == null) {
                return Reply.error(400, "bizKey and uuid expected");
            }
            return Reply.ok(server.data().getJSONObject("logUploadConfig"));
        });
        server.route("POST", "/mapm/collect", request -> {
            String bizKey = request.form.get("bizKey");
            String logs = request.form.get("logs");
            if (bizKey == null || request.form.get("uuid") == null || logs == null) {
                return Reply.error(400, "bizKey, uuid and logs expected");
            }
            JSONArray stored = server.data().getJSONArray("logs");
            synchronized (stored) {
                for (String line : logs.split("\n")) {
                    if (!line.trim().isEmpty()) {
                        JSONObject record = JSON.parseObject(line);
                        record.put("bizKey", bizKey);
                        stored.add(record);
                    }
                }
                return Reply.ok(stored.size());
            }
        });
    }
}
