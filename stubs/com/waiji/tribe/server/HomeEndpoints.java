// Replacement of the app's server, for runs and tests on this machine: the home screen's recommend
// tab (groups to show, a chat room to peek into, the feed and its further pages).
package com.waiji.tribe.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;


/**
 * Answers from the shared "groups"/"groupMembers"/"contents" data through GroupEndpoints' helpers,
 * plus "groupStyles" (gid to the look of a recommended group card: bgMaskStart, bgMaskEnd, mname,
 * bgIcon) and "chatRooms" (a group's chat room: id, gid, name, qid, introduction, notification,
 * faceUrl); the room's latest texts are its IM group's messages in "imMessages".
 */
public final class HomeEndpoints {

    /** Posts in the first page of /v1/home/recIndex. */
    static final int FIRST_PAGE = 20;
    /** Latest texts of a chat room on its card. */
    static final int CARD_MESSAGES = 3;

    private HomeEndpoints() {
    }

    public static void register(final TribeServer server) {
        server.route("GET", "/v1/home/recIndex", request -> {
            String uid = uid(server, request);
            JSONObject index = new JSONObject();
            index.put("groupList", groupList(server, uid));
            index.put("chatRecRes", chatRec(server, uid));
            index.put("contentList", feeds(server, uid, null, FIRST_PAGE, true));
            return Reply.ok(index);
        });
        server.route("GET", "/v1/home/myGroup", request -> Reply.ok(groupList(server, uid(server, request))));
        server.route("GET", "/v1/home/chatRec", request -> {
            JSONObject chat = chatRec(server, uid(server, request));
            return chat == null ? Reply.error(UserEndpoints.ERROR_BAD_INPUT, "没有可推荐的聊天室") : Reply.ok(chat);
        });
        server.route("GET", "/v1/home/newsRec", request -> {
            String offset = request.query.get("offset");
            int limit = GroupEndpoints.intParam(request.query.get("limit"), FIRST_PAGE);
            boolean forward = !"0".equals(request.query.get("isForward"));
            return Reply.ok(feeds(server, uid(server, request), "0".equals(offset) ? null : offset, limit, forward));
        });
    }

    private static String uid(TribeServer server, Request request) {
        JSONObject user = UserEndpoints.currentUser(server, request);
        return user == null ? null : user.getString("uid");
    }

    /**
     * GroupListBean: the user's groups when they joined any, otherwise every group as a
     * recommendation.
     */
    static JSONObject groupList(TribeServer server, String uid) {
        JSONArray joined = uid == null ? new JSONArray() : GroupEndpoints.joinedGroups(server, uid);
        JSONObject list = new JSONObject();
        list.put("myGroupList", styled(server, joined));
        list.put("recGroupList", joined.isEmpty() ? styled(server, GroupEndpoints.allGroups(server, uid)) : new JSONArray());
        return list;
    }

    private static JSONArray styled(TribeServer server, JSONArray groups) {
        JSONObject styles = server.data().getJSONObject("groupStyles");
        JSONArray styledGroups = new JSONArray();
        for (Object o : groups) {
            JSONObject group = (JSONObject) o;
            styledGroups.add(group);
            JSONObject style = styles == null ? null : styles.getJSONObject(group.getString("gid"));
            if (style != null) {
                for (String key : style.keySet()) {
                    if (!group.containsKey(key)) {
                        group.put(key, style.get(key));
                    }
                }
            }
        }
        return styledGroups;
    }

    /** ChatRoomItemBean of the chat room of the first group the user joined that has one; or null. */
    static JSONObject chatRec(TribeServer server, String uid) {
        if (uid == null) {
            return null;
        }
        JSONArray rooms = server.data().getJSONArray("chatRooms");
        if (rooms == null) {
            return null;
        }
        for (Object g : GroupEndpoints.joinedGroups(server, uid)) {
            JSONObject group = (JSONObject) g;
            for (Object r : rooms) {
                JSONObject room = (JSONObject) r;
                if (group.getString("gid").equals(room.getString("gid"))) {
                    return chatRoomItem(server, room, group);
                }
            }
        }
        return null;
    }

    private static JSONObject chatRoomItem(TribeServer server, JSONObject room, JSONObject group) {
        JSONObject chatRoom = room.clone();
        chatRoom.remove("gid");
        chatRoom.put("memberNum", String.valueOf(GroupEndpoints.members(server, room.getString("gid")).size()));
        JSONArray messages = new JSONArray();
        for (Object o : UserEndpoints.array(server, "imMessages")) {
            JSONObject message = (JSONObject) o;
            JSONObject elem = message.getJSONArray("elems").getJSONObject(0);
            if (!room.getString("id").equals(message.getString("to")) || !"Text".equals(elem.getString("type"))
                    || message.getBooleanValue("revoked")) {
                continue;
            }
            JSONObject text = new JSONObject();
            text.put("Text", elem.getString("text"));
            JSONObject section = new JSONObject();
            section.put("kind", "0");
            section.put("content", JSON.toJSONString(text));
            JSONArray sections = new JSONArray();
            sections.add(section);
            JSONObject item = new JSONObject();
            item.put("fromIonic", GroupEndpoints.owner(server, message.getString("from"), null).getString("avatar"));
            item.put("sections", sections);
            messages.add(item);
        }
        while (messages.size() > CARD_MESSAGES) {
            messages.remove(0);
        }
        JSONObject item = new JSONObject();
        item.put("chatRoom", chatRoom);
        item.put("groupInfoVo", group);
        item.put("messages", messages);
        return item;
    }

    /**
     * Up to limit video posts (deleted ones left out; the home grid draws video cards only) as
     * GroupFeedBean reads them: after the post whose feedstreamId is afterId (forward) or before
     * it, or from the newest when afterId is null or unknown.
     */
    static JSONArray feeds(TribeServer server, String uid, String afterId, int limit, boolean forward) {
        JSONArray live = new JSONArray();
        for (Object o : GroupEndpoints.contents(server)) {
            if (!"0".equals(((JSONObject) o).getString("status")) && "2".equals(((JSONObject) o).getString("contentType"))) {
                live.add(o);
            }
        }
        int from = 0;
        int to = live.size();
        if (afterId != null) {
            for (int i = 0; i < live.size(); i++) {
                if (afterId.equals(live.getJSONObject(i).getString("contentId"))) {
                    if (forward) {
                        from = i + 1;
                    } else {
                        to = i;
                    }
                }
            }
        }
        if (forward) {
            to = Math.min(to, from + Math.max(limit, 0));
        } else {
            from = Math.max(from, to - Math.max(limit, 0));
        }
        JSONArray feeds = new JSONArray();
        for (int i = from; i < to; i++) {
            feeds.add(GroupEndpoints.feed(server, live.getJSONObject(i), uid));
        }
        return feeds;
    }
}
