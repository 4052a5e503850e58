// Replacement of the app's server, for runs and tests on this machine: the image host.
package com.waiji.tribe.server;

import com.alibaba.fastjson.JSONObject;

import java.util.Base64;

/**
 * Image files. Each key of data's "images" is a path (e.g. "/img/tribe/sample.gif") whose value is
 * the file in base64; GET on that path answers the bytes with the type from the extension.
 */
public final class ImageEndpoints {

    private ImageEndpoints() {
    }

    public static void register(final TribeServer server) {
        JSONObject images = server.data().getJSONObject("images");
        if (images == null) {
            return;
        }
        for (final String path : images.keySet()) {
            server.route("GET", path, request -> {
                String base64 = server.data().getJSONObject("images").getString(path);
                if (base64 == null) {
                    return Reply.error(404, "no image");
                }
                String type = path.endsWith(".gif") ? "image/gif" : path.endsWith(".png") ? "image/png" : "image/jpeg";
                return Reply.file(Base64.getDecoder().decode(base64), type);
            });
        }
    }
}
