// Replacement of the app's server, for runs and tests on this machine: what an endpoint handler
// answers, written in the envelope the app's FastJsonConverterFactory reads.
package com.waiji.tribe.server;

import com.alibaba.fastjson.JSON;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * {@link #ok} gives {"error":0,"msg":"","data":...}, {@link #error} gives
 * {"error":code,"msg":"..."}; both go out with HTTP 200. {@link #raw} sends a body as it is,
 * for the app's @Code("no_code") requests.
 */
public final class Reply {

    private final String body;
    private byte[] bytes;
    private String contentType;
    private String location;

    private Reply(String body) {
        this.body = body;
    }

    /** A binary body (an image file) sent as it is with its content type. */
    public static Reply file(byte[] bytes, String contentType) {
        Reply reply = new Reply("");
        reply.bytes = bytes;
        reply.contentType = contentType;
        return reply;
    }

    /** A temporary redirect (HTTP 307) to location, which the client follows with the same request. */
    public static Reply redirect(String location) {
        Reply reply = new Reply("");
        reply.location = location;
        return reply;
    }

    String location() {
        return location;
    }

    byte[] bytes() {
        return bytes;
    }

    String contentType() {
        return contentType;
    }

    public static Reply ok(Object data) {
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("error", 0);
        envelope.put("msg", "");
        envelope.put("data", data);
        return new Reply(JSON.toJSONString(envelope));
    }

    /** code must not be 0: the app reads 0 as success. */
    public static Reply error(int code, String msg) {
        if (code == 0) {
            throw new IllegalArgumentException("error code 0 means success");
        }
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("error", code);
        envelope.put("msg", msg);
        return new Reply(JSON.toJSONString(envelope));
    }

    public static Reply raw(String body) {
        return new Reply(body);
    }

    /** The response body text. */
    public String body() {
        return body;
    }
}
