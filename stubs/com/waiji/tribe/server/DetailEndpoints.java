// Replacement of the app's server, for runs and tests on this machine: a post's detail page and
// its recommend and collect marks.
package com.waiji.tribe.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Reads and changes the shared "contents" of {@link GroupEndpoints}: GET /v1/detail/index gives a
 * post as the app's DetailInfoBean reads it (for the caller, who may be logged out); the four POSTs
 * need a logged-in user and add or remove them in the post's recommendedBy or collectedBy, answering
 * {"num"} with the new count.
 */
public final class DetailEndpoints {

    private DetailEndpoints() {
    }

    public static void register(final TribeServer server) {
        server.route("GET", "/v1/detail/index", request -> {
            JSONObject content = visibleContent(server, request.query.get("contentId"));
            if (content == null) {
                return Reply.error(UserEndpoints.ERROR_BAD_INPUT, "内容不存在");
            }
            JSONObject user = UserEndpoints.currentUser(server, request);
            return Reply.ok(detail(server, content, user == null ? null : user.getString("uid")));
        });
        server.route("POST", "/v1/detail/recommend", request -> mark(server, request, "recommendedBy", true));
        server.route("POST", "/v1/detail/cancelRecommend", request -> mark(server, request, "recommendedBy", false));
        server.route("POST", "/v1/detail/collect", request -> mark(server, request, "collectedBy", true));
        server.route("POST", "/v1/detail/cancelCollect", request -> mark(server, request, "collectedBy", false));
    }

    private static JSONObject visibleContent(TribeServer server, String contentId) {
        JSONObject content = contentId == null ? null : GroupEndpoints.findContent(server, contentId);
        return content == null || "0".equals(content.getString("status")) ? null : content;
    }

    private static synchronized Reply mark(TribeServer server, Request request, String key, boolean add) {
        JSONObject user = UserEndpoints.currentUser(server, request);
        if (user == null) {
            return Reply.error(UserEndpoints.ERROR_NOT_LOGGED_IN, "登录已失效");
        }
        JSONObject content = visibleContent(server, request.form.get("contentId"));
        if (content == null) {
            return Reply.error(UserEndpoints.ERROR_BAD_INPUT, "内容不存在");
        }
        JSONArray uids = content.getJSONArray(key);
        if (uids == null) {
            uids = new JSONArray();
            content.put(key, uids);
        }
        String uid = user.getString("uid");
        uids.remove(uid);
        if (add) {
            uids.add(uid);
        }
        JSONObject result = new JSONObject();
        result.put("num", String.valueOf(uids.size()));
        return Reply.ok(result);
    }

    /** The feed form of the post plus what the detail page reads besides. */
    private static JSONObject detail(TribeServer server, JSONObject content, String uid) {
        JSONObject detail = GroupEndpoints.feed(server, content, uid);
        String gid = content.getString("gid");
        JSONObject group = GroupEndpoints.findGroup(server, gid);
        if (group != null) {
            JSONObject groupInfo = new JSONObject();
            groupInfo.put("gid", gid);
            groupInfo.put("name", group.getString("name"));
            groupInfo.put("joinedStatus", uid != null && GroupEndpoints.members(server, gid).contains(uid));
            groupInfo.put("chatId", group.getString("chatId"));
            detail.put("groupInfo", groupInfo);
        }
        JSONArray recommendedBy = content.getJSONArray("recommendedBy");
        JSONArray recommenders = new JSONArray();
        if (recommendedBy != null) {
            for (Object o : recommendedBy) {
                JSONObject owner = GroupEndpoints.owner(server, String.valueOf(o), uid);
                JSONObject recommender = new JSONObject();
                recommender.put("uid", owner.getString("uid"));
                recommender.put("nickname", owner.getString("nickname"));
                recommender.put("avatar", owner.getString("avatar"));
                recommenders.add(recommender);
            }
        }
        JSONObject recommendInfo = new JSONObject();
        recommendInfo.put("num", String.valueOf(recommenders.size()));
        recommendInfo.put("isRecommended", uid != null && recommendedBy != null && recommendedBy.contains(uid));
        recommendInfo.put("recommenderList", recommenders);
        detail.put("recommendInfo", recommendInfo);
        JSONArray collectedBy = content.getJSONArray("collectedBy");
        detail.put("isCollected", uid != null && collectedBy != null && collectedBy.contains(uid));
        return detail;
    }
}
