// Replacement of the app's server, for runs and tests on this machine: the IM cloud the IM SDK
// replacement (stubs/com/tencent/imsdk) talks to: sessions, sending, history, new messages, recall.
package com.waiji.tribe.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

/**
 * An IM user is the chatSign (identifier, sign) of an entry of data "users" or "imAccounts";
 * POST /im/login with both opens a session (data "imSessions", token to identifier), sent by the
 * SDK in the "im-session" header. Messages live in data "imMessages" (msgId, seq, from, to, type
 * C2C or Group, time, revoked, removedFor, elems of type Text/Image/Custom/GroupTips); "imSeq" is
 * the last seq handed out. A group's messages reach its other members (ChatRoomEndpoints). An
 * image sent as a file is kept in data "images" and served from its path.
 */
public final class ImEndpoints {

    static final int ERROR_BAD_SIG = 70013;
    static final int ERROR_NO_SESSION = 6014;
    static final int ERROR_RECALL_TIME = 20016;
    static final int ERROR_NOT_SENDER = 20018;
    static final int ERROR_NO_MESSAGE = 20001;
    /** How long a sender may take a message back. */
    static final long RECALL_MILLIS = 2 * 60_000L;

    private ImEndpoints() {
    }

    public static void register(final TribeServer server) {
        server.route("POST", "/im/login", request -> {
            String identifier = request.form.get("identifier");
            List<Object> accounts = new ArrayList<>(UserEndpoints.array(server, "users"));
            accounts.addAll(UserEndpoints.array(server, "imAccounts"));
            for (Object o : accounts) {
                JSONObject sign = ((JSONObject) o).getJSONObject("chatSign");
                if (sign != null && identifier != null && identifier.equals(sign.getString("identifier"))
                        && sign.getString("sign").equals(request.form.get("userSig"))) {
                    String session = UUID.randomUUID().toString();
                    UserEndpoints.map(server, "imSessions").put(session, identifier);
                    JSONObject reply = new JSONObject();
                    reply.put("session", session);
                    reply.put("seq", server.data().getLongValue("imSeq"));
                    return Reply.ok(reply);
                }
            }
            return Reply.error(ERROR_BAD_SIG, "userSig mismatch");
        });
        server.route("POST", "/im/logout", request -> {
            UserEndpoints.map(server, "imSessions").remove(String.valueOf(request.header("im-session")));
            return Reply.ok("");
        });
        server.route("POST", "/im/send", request -> {
            String me = session(server, request);
            if (me == null) {
                return Reply.error(ERROR_NO_SESSION, "not logged in");
            }
            JSONObject body = JSON.parseObject(request.body);
            JSONObject message = new JSONObject();
            String msgId = UUID.randomUUID().toString();
            message.put("msgId", msgId);
            message.put("from", me);
            message.put("to", body.getString("to"));
            message.put("type", body.getString("type"));
            message.put("time", server.clockMillis());
            message.put("revoked", false);
            message.put("removedFor", new JSONArray());
            JSONArray elems = body.getJSONArray("elems");
            for (int i = 0; i < elems.size(); i++) {
                JSONObject elem = elems.getJSONObject(i);
                String file = (String) elem.remove("file");
                if (file != null) {
                    final String path = "/im/img/" + msgId + "/" + i + "-" + elem.remove("name");
                    images(server).put(path, file);
                    server.route("GET", path, get -> Reply.file(Base64.getDecoder().decode(images(server).getString(path)),
                            path.endsWith(".png") ? "image/png" : path.endsWith(".gif") ? "image/gif" : "image/jpeg"));
                    elem.put("url", server.url() + path);
                }
            }
            message.put("elems", elems);
            synchronized (ImEndpoints.class) {
                long seq = server.data().getLongValue("imSeq") + 1;
                server.data().put("imSeq", seq);
                message.put("seq", seq);
                UserEndpoints.array(server, "imMessages").add(message);
            }
            return Reply.ok(message);
        });
        server.route("GET", "/im/list", request -> {
            String me = session(server, request);
            if (me == null) {
                return Reply.error(ERROR_NO_SESSION, "not logged in");
            }
            String type = request.query.get("type");
            String peer = request.query.get("peer");
            long before = request.query.containsKey("before") ? Long.parseLong(request.query.get("before")) : Long.MAX_VALUE;
            int count = Integer.parseInt(request.query.get("count"));
            List<Object> page = new ArrayList<>();
            JSONArray messages = UserEndpoints.array(server, "imMessages");
            for (int i = messages.size() - 1; i >= 0 && page.size() < count; i--) {
                JSONObject message = messages.getJSONObject(i);
                if (message.getLongValue("seq") < before && type.equals(message.getString("type"))
                        && inConversation(message, me, peer)
                        && !message.getJSONArray("removedFor").contains(me)) {
                    page.add(message);
                }
            }
            return Reply.ok(page);
        });
        server.route("GET", "/im/sync", request -> {
            String me = session(server, request);
            if (me == null) {
                return Reply.error(ERROR_NO_SESSION, "not logged in");
            }
            long since = Long.parseLong(request.query.get("since"));
            List<Object> news = new ArrayList<>();
            for (Object o : UserEndpoints.array(server, "imMessages")) {
                JSONObject message = (JSONObject) o;
                if (message.getLongValue("seq") > since && ("C2C".equals(message.getString("type"))
                        && me.equals(message.getString("to")) || "Group".equals(message.getString("type"))
                        && !me.equals(message.getString("from")) && ChatRoomEndpoints.isMember(server, message.getString("to"), me))) {
                    news.add(message);
                }
            }
            return Reply.ok(news);
        });
        server.route("POST", "/im/recall", request -> {
            String me = session(server, request);
            if (me == null) {
                return Reply.error(ERROR_NO_SESSION, "not logged in");
            }
            JSONObject message = message(server, request.form.get("msgId"));
            if (message == null) {
                return Reply.error(ERROR_NO_MESSAGE, "no such message");
            }
            if (!me.equals(message.getString("from"))) {
                return Reply.error(ERROR_NOT_SENDER, "only the sender may recall a message");
            }
            if (server.clockMillis() - message.getLongValue("time") > RECALL_MILLIS) {
                return Reply.error(ERROR_RECALL_TIME, "recall time limit exceeded");
            }
            message.put("revoked", true);
            return Reply.ok("");
        });
        server.route("POST", "/im/remove", request -> {
            String me = session(server, request);
            if (me == null) {
                return Reply.error(ERROR_NO_SESSION, "not logged in");
            }
            JSONObject message = message(server, request.form.get("msgId"));
            if (message == null) {
                return Reply.error(ERROR_NO_MESSAGE, "no such message");
            }
            message.getJSONArray("removedFor").add(me);
            return Reply.ok("");
        });
    }

    private static boolean inConversation(JSONObject message, String me, String peer) {
        String from = message.getString("from");
        String to = message.getString("to");
        if ("Group".equals(message.getString("type"))) {
            return peer.equals(to);
        }
        return (me.equals(from) && peer.equals(to)) || (peer.equals(from) && me.equals(to));
    }

    private static JSONObject message(TribeServer server, String msgId) {
        for (Object o : UserEndpoints.array(server, "imMessages")) {
            if (((JSONObject) o).getString("msgId").equals(msgId)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    static String session(TribeServer server, Request request) {
        return UserEndpoints.map(server, "imSessions").getString(String.valueOf(request.header("im-session")));
    }

    private static synchronized JSONObject images(TribeServer server) {
        return UserEndpoints.map(server, "images");
    }
}
