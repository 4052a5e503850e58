// Replacement of the app's server, for runs and tests on this machine: H5 pages and the H5
// front-end data a page fetches through the "Command" JS object.
package com.waiji.tribe.server;

import com.alibaba.fastjson.JSONArray;

/**
 * GET /h5/... answers the page stored under its path in data's "h5Pages" as HTML with that title
 * (HTTP 404-like error when there is none). GET /h5api/notices answers data's "h5Notices";
 * POST /h5api/notices adds the form's "text" to them and answers the new list.
 */
public final class H5Endpoints {

    private H5Endpoints() {
    }

    public static void register(final TribeServer server) {
        for (String path : server.data().getJSONObject("h5Pages").keySet()) {
            server.route("GET", path, request -> {
                String title = server.data().getJSONObject("h5Pages").getString(request.path);
                return title == null ? Reply.error(404, "no page " + request.path)
                        : Reply.raw("<html><head><title>" + title + "</title></head><body>" + title + "</body></html>");
            });
        }
        server.route("GET", "/h5api/notices", request -> Reply.ok(server.data().getJSONArray("h5Notices")));
        server.route("POST", "/h5api/notices", request -> {
            String text = request.form.get("text");
            if (text == null || text.isEmpty()) {
                return Reply.error(1001, "text is empty");
            }
            JSONArray notices = server.data().getJSONArray("h5Notices");
            synchronized (notices) {
                notices.add(text);
            }
            return Reply.ok(notices);
        });
    }
}
