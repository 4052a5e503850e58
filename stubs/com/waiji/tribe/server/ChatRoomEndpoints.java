// Replacement of the app's server, for runs and tests on this machine: the chat room guest config
// (GET v1/chatroom/config) and the IM cloud's groups the chat rooms live in (join, details,
// members, profiles, read marks), for the IM SDK replacement (stubs/com/tencent/imsdk).
package com.waiji.tribe.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The guest config is data "chatRoomConfig" (appId, defaultId, defaultSig, bcc); the guest is an
 * IM account of data "imAccounts". Groups are data "imGroups" (group id to name, notice and
 * members). A join adds the user to the members and posts a Join tip to the group (an IM message
 * whose element is of type GroupTips), which the other members receive. Profiles come from the
 * users' nickname and avatar, or an IM account's. Read marks go to data "imRead".
 */
public final class ChatRoomEndpoints {

    static final int ERROR_NO_GROUP = 10010;
    static final int ERROR_ALREADY_MEMBER = 10013;

    private ChatRoomEndpoints() {
    }

    public static void register(final TribeServer server) {
        server.route("GET", "/v1/chatroom/config", request -> Reply.ok(server.data().getJSONObject("chatRoomConfig")));
        server.route("POST", "/im/group/join", request -> {
            String me = ImEndpoints.session(server, request);
            if (me == null) {
                return Reply.error(ImEndpoints.ERROR_NO_SESSION, "not logged in");
            }
            String groupId = request.form.get("groupId");
            JSONObject group = group(server, groupId);
            if (group == null) {
                return Reply.error(ERROR_NO_GROUP, "group " + groupId + " does not exist");
            }
            synchronized (ImEndpoints.class) {
                if (group.getJSONArray("members").contains(me)) {
                    return Reply.error(ERROR_ALREADY_MEMBER, "already a member");
                }
                group.getJSONArray("members").add(me);
                JSONObject tip = new JSONObject();
                tip.put("type", "GroupTips");
                tip.put("tipsType", "Join");
                tip.put("opUser", me);
                tip.put("opUserInfo", profile(server, me));
                JSONObject message = new JSONObject();
                long seq = server.data().getLongValue("imSeq") + 1;
                server.data().put("imSeq", seq);
                message.put("msgId", UUID.randomUUID().toString());
                message.put("seq", seq);
                message.put("from", me);
                message.put("to", groupId);
                message.put("type", "Group");
                message.put("time", server.clockMillis());
                message.put("revoked", false);
                message.put("removedFor", new JSONArray());
                JSONArray elems = new JSONArray();
                elems.add(tip);
                message.put("elems", elems);
                UserEndpoints.array(server, "imMessages").add(message);
            }
            return Reply.ok("");
        });
        server.route("GET", "/im/group/info", request -> {
            if (ImEndpoints.session(server, request) == null) {
                return Reply.error(ImEndpoints.ERROR_NO_SESSION, "not logged in");
            }
            List<Object> result = new ArrayList<>();
            for (String id : request.query.get("ids").split(",")) {
                JSONObject group = group(server, id);
                if (group != null) {
                    JSONObject info = new JSONObject();
                    info.put("groupId", id);
                    info.put("groupName", group.getString("name"));
                    info.put("groupNotification", group.getString("notice"));
                    info.put("memberNum", group.getJSONArray("members").size());
                    result.add(info);
                }
            }
            return Reply.ok(result);
        });
        server.route("GET", "/im/group/members", request -> {
            if (ImEndpoints.session(server, request) == null) {
                return Reply.error(ImEndpoints.ERROR_NO_SESSION, "not logged in");
            }
            JSONObject group = group(server, request.query.get("groupId"));
            if (group == null) {
                return Reply.error(ERROR_NO_GROUP, "group does not exist");
            }
            synchronized (ImEndpoints.class) {
                return Reply.ok(new JSONArray(new ArrayList<>(group.getJSONArray("members"))));
            }
        });
        server.route("GET", "/im/profiles", request -> {
            if (ImEndpoints.session(server, request) == null) {
                return Reply.error(ImEndpoints.ERROR_NO_SESSION, "not logged in");
            }
            List<Object> result = new ArrayList<>();
            for (String id : request.query.get("ids").split(",")) {
                JSONObject profile = profile(server, id);
                if (profile != null) {
                    result.add(profile);
                }
            }
            return Reply.ok(result);
        });
        server.route("POST", "/im/read", request -> {
            String me = ImEndpoints.session(server, request);
            if (me == null) {
                return Reply.error(ImEndpoints.ERROR_NO_SESSION, "not logged in");
            }
            JSONObject marks = UserEndpoints.map(server, "imRead");
            synchronized (ImEndpoints.class) {
                JSONObject mine = marks.getJSONObject(me);
                if (mine == null) {
                    mine = new JSONObject();
                    marks.put(me, mine);
                }
                mine.put(request.form.get("type") + ":" + request.form.get("peer"), server.data().getLongValue("imSeq"));
            }
            return Reply.ok("");
        });
    }

    /** Whether the IM user is a member of the group. */
    static boolean isMember(TribeServer server, String groupId, String identifier) {
        JSONObject group = group(server, groupId);
        synchronized (ImEndpoints.class) {
            return group != null && group.getJSONArray("members").contains(identifier);
        }
    }

    private static JSONObject group(TribeServer server, String groupId) {
        JSONObject groups = server.data().getJSONObject("imGroups");
        return groups == null || groupId == null ? null : groups.getJSONObject(groupId);
    }

    /** identifier, nickName and faceUrl of an IM user, or null when there is none. */
    private static JSONObject profile(TribeServer server, String identifier) {
        List<Object> accounts = new ArrayList<>(UserEndpoints.array(server, "users"));
        accounts.addAll(UserEndpoints.array(server, "imAccounts"));
        for (Object o : accounts) {
            JSONObject account = (JSONObject) o;
            JSONObject sign = account.getJSONObject("chatSign");
            if (sign != null && identifier.equals(sign.getString("identifier"))) {
                JSONObject profile = new JSONObject();
                profile.put("identifier", identifier);
                profile.put("nickName", account.getString("nickname"));
                profile.put("faceUrl", account.getString("avatar"));
                return profile;
            }
        }
        return null;
    }
}
