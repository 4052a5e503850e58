// Replacement of the app's server, for runs and tests on this machine: the dot (tracking) server,
// its blacklist and the A/B test groups.
package com.waiji.tribe.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * POST /fish3/app takes the form m=&lt;dot or array of dots as JSON&gt;&amp;v=1.5 and appends the dots
 * to data's "dots"; GET /black/list answers data's "dotBlackList" (dot key to report rate) as it
 * is; GET /v1/abtest/groups answers, of the comma-separated "names", those in data's
 * "abTestGroups" with their group.
 */
public final class TrackingEndpoints {

    private TrackingEndpoints() {
    }

    public static void register(final TribeServer server) {
        server.route("POST", "/fish3/app", request -> {
            String m = request.form.get("m");
            if (m == null || !"1.5".equals(request.form.get("v"))) {
                return Reply.error(400, "m and v=1.5 expected");
            }
            Object parsed = JSON.parse(m);
            JSONArray dots = server.data().getJSONArray("dots");
            synchronized (dots) {
                if (parsed instanceof JSONArray) {
                    dots.addAll((JSONArray) parsed);
                } else {
                    dots.add(parsed);
                }
                return Reply.ok(dots.size());
            }
        });
        server.route("GET", "/black/list",
                request -> Reply.raw(server.data().getJSONObject("dotBlackList").toJSONString()));
        server.route("GET", "/v1/abtest/groups", request -> {
            JSONObject all = server.data().getJSONObject("abTestGroups");
            JSONObject groups = new JSONObject();
            String names = request.query.get("names");
            for (String name : names == null ? new String[0] : names.split(",")) {
                if (all.containsKey(name)) {
                    groups.put(name, all.get(name));
                }
            }
            return Reply.ok(groups);
        });
    }
}
