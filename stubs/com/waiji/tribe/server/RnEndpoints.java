// Replacement of the app's server, for runs and tests on this machine: React Native bundle updates.
package com.waiji.tribe.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * GET /v1/venus/release/rn/checkPackage?client_type=&version= lists data's "rnPackages" of that
 * platform that the version may run (minPlatformVersion <= version <= maxPlatformVersion, 0 = no
 * upper bound), each with the url its bundle downloads from on this server.
 * GET /v1/venus/release/rn/bundle?appCode= answers that package's bundle text.
 */
public final class RnEndpoints {

    static final String CHECK_PACKAGE = "/v1/venus/release/rn/checkPackage";
    static final String BUNDLE = "/v1/venus/release/rn/bundle";

    private RnEndpoints() {
    }

    public static void register(final TribeServer server) {
        server.route("GET", CHECK_PACKAGE, request -> {
            String platform = request.query.get("client_type");
            long version;
            try {
                version = Long.parseLong(request.query.get("version"));
            } catch (NumberFormatException e) {
                return Reply.error(1001, "bad version");
            }
            JSONArray result = new JSONArray();
            for (Object item : server.data().getJSONArray("rnPackages")) {
                JSONObject pkg = (JSONObject) item;
                long max = pkg.getLongValue("maxPlatformVersion");
                if (pkg.getString("platformOs").equals(platform) && pkg.getLongValue("minPlatformVersion") <= version
                        && (max == 0 || version <= max)) {
                    JSONObject config = pkg.clone();
                    config.remove("bundle");
                    config.put("url", server.url() + BUNDLE + "?appCode=" + pkg.getString("appCode"));
                    result.add(config);
                }
            }
            return Reply.ok(result);
        });
        server.route("GET", BUNDLE, request -> {
            String appCode = request.query.get("appCode");
            for (Object item : server.data().getJSONArray("rnPackages")) {
                JSONObject pkg = (JSONObject) item;
                if (pkg.getString("appCode").equals(appCode)) {
                    return Reply.file(pkg.getString("bundle").getBytes(StandardCharsets.UTF_8), "application/javascript");
                }
            }
            return Reply.error(404, "no bundle " + appCode);
        });
    }
}
