// Replacement of the app's server, for runs and tests on this machine: the APM (Hawkeye) config
// host and its report endpoint.
package com.waiji.tribe.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * GET /big/apm/front/config/rule?did= answers data's "apmRule" with white_did and
 * performance_tool_did true when did is in "apmWhiteDids" / "apmPerformanceToolDids".
 * GET .../report/task/info answers "apmPolling"; GET .../report/task answers {"config":
 * "apmTasks"}, of an area (query area) those without an area or of that area. GET
 * /venus/config/apm?key= answers the push config "apmPushTasks"[key], or a switched-off one.
 * POST .../report/task/post (form dids, clientSys) adds the dids to "apmActiveDids" and answers
 * {"id": "apmActiveKey"}. POST /big/apm/front/report?type=&tag= with a JSON body appends
 * {type, tag, report} to "apmReports".
 */
public final class ApmEndpoints {

    private ApmEndpoints() {
    }

    public static void register(final TribeServer server) {
        server.route("GET", "/big/apm/front/config/rule", request -> {
            JSONObject rule = server.data().getJSONObject("apmRule").clone();
            String did = request.query.get("did");
            rule.put("white_did", server.data().getJSONArray("apmWhiteDids").contains(did));
            rule.put("performance_tool_did", server.data().getJSONArray("apmPerformanceToolDids").contains(did));
            return Reply.ok(rule);
        });
        server.route("GET", "/big/apm/front/config/report/task/info",
                request -> Reply.ok(server.data().getJSONObject("apmPolling")));
        server.route("GET", "/big/apm/front/config/report/task", request -> {
            String area = request.query.get("area");
            JSONArray tasks = new JSONArray();
            for (Object task : server.data().getJSONArray("apmTasks")) {
                String taskArea = ((JSONObject) task).getString("area");
                if (taskArea == null || taskArea.equals(area)) {
                    tasks.add(task);
                }
            }
            JSONObject config = new JSONObject();
            config.put("config", tasks);
            return Reply.ok(config);
        });
        server.route("GET", "/venus/config/apm", request -> {
            JSONObject push = server.data().getJSONObject("apmPushTasks").getJSONObject(String.valueOf(request.query.get("key")));
            if (push == null) {
                push = new JSONObject();
                push.put("pollingSwitch", false);
            }
            return Reply.ok(push);
        });
        server.route("POST", "/big/apm/front/config/report/task/post", request -> {
            String dids = request.form.get("dids");
            if (dids == null || !"android".equals(request.form.get("clientSys"))) {
                return Reply.error(400, "dids and clientSys=android expected");
            }
            JSONArray active = server.data().getJSONArray("apmActiveDids");
            synchronized (active) {
                active.add(dids);
            }
            JSONObject task = new JSONObject();
            task.put("id", server.data().getString("apmActiveKey"));
            return Reply.ok(task);
        });
        server.route("POST", "/big/apm/front/report", request -> {
            JSONObject entry = new JSONObject();
            entry.put("type", request.query.get("type"));
            entry.put("tag", request.query.get("tag"));
            entry.put("report", JSON.parse(request.body));
            JSONArray reports = server.data().getJSONArray("apmReports");
            synchronized (reports) {
                reports.add(entry);
                return Reply.ok(reports.size());
            }
        });
    }
}
