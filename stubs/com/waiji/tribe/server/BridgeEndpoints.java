// Replacement of the app's server, for runs and tests on this machine: the H5 domain white list
// the app fetches at start for its DYBridge JS object.
package com.waiji.tribe.server;

/**
 * GET /h5/domainWhiteList answers data's "h5DomainWhiteList" ({"list": [hosts]}).
 */
public final class BridgeEndpoints {

    private BridgeEndpoints() {
    }

    public static void register(final TribeServer server) {
        server.route("GET", "/h5/domainWhiteList", request -> Reply.ok(server.data().getJSONObject("h5DomainWhiteList")));
    }
}
