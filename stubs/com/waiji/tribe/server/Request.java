// Replacement of the app's server, for runs and tests on this machine: one request as an
// endpoint handler sees it.
package com.waiji.tribe.server;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Method, path, decoded query and form parameters (a repeated name keeps its last value),
 * headers (names case-insensitive) and the body as a string. Form parameters are read only from
 * application/x-www-form-urlencoded bodies.
 */
public final class Request {

    public final String method;
    public final String path;
    public final Map<String, String> query;
    public final Map<String, String> form;
    public final Map<String, List<String>> headers;
    public final String body;
    /** The body as sent (a protobuf message, say). */
    public final byte[] bytes;

    Request(String method, String path, String rawQuery, Map<String, List<String>> headers, byte[] bytes) {
        this.method = method;
        this.path = path;
        this.headers = Collections.unmodifiableMap(headers);
        this.bytes = bytes;
        this.body = new String(bytes, StandardCharsets.UTF_8);
        this.query = parse(rawQuery);
        String type = header("Content-Type");
        boolean isForm = type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded");
        this.form = parse(isForm ? body : null);
    }

    /** First value of the header, or null. */
    public String header(String name) {
        List<String> values = headers.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> params = new LinkedHashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                if (!name.isEmpty()) {
                    params.put(decode(name), decode(value));
                }
            }
        }
        return Collections.unmodifiableMap(params);
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
