// Replacement of the app's server, for runs and tests on this machine: user pages (profile, the
// feed of posts and recommends) and the likes and recommends list, from the shared group data.
package com.waiji.tribe.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * A user's news are the posts they wrote (userEvent "1") and the posts they recommended
 * (userEvent "2"), newest first; sequenceId numbers them from 1 in the list asked for, and a page
 * starts after the sequenceId given as offset. The likes list of the logged-in user holds one row
 * for each recommend another user gave to one of their posts.
 */
public final class UpOwnerEndpoints {

    static final int PAGE_SIZE = 10;

    private UpOwnerEndpoints() {
    }

    public static void register(final TribeServer server) {
        server.route("GET", "/v1/my/homepage/index", request -> {
            JSONObject owner = user(server, request.query.get("uid"));
            if (owner == null) {
                return Reply.error(UserEndpoints.ERROR_BAD_INPUT, "用户不存在");
            }
            JSONObject viewer = UserEndpoints.currentUser(server, request);
            String viewerUid = viewer == null ? null : viewer.getString("uid");
            String uid = owner.getString("uid");
            JSONObject page = new JSONObject();
            page.put("avatar", owner.getString("avatar"));
            page.put("nickName", owner.getString("nickname"));
            page.put("sex", owner.getString("sex"));
            page.put("nation", owner.getString("nation"));
            page.put("province", owner.getString("province"));
            page.put("city", owner.getString("city"));
            page.put("isOwner", String.valueOf(uid.equals(viewerUid)));
            page.put("isFollowed", String.valueOf(viewerUid != null && followed(server, viewerUid).contains(uid)));
            page.put("followCount", String.valueOf(followed(server, uid).size()));
            page.put("fansCount", String.valueOf(fans(server, uid).size()));
            JSONArray groups = GroupEndpoints.joinedGroups(server, uid);
            page.put("groupCount", String.valueOf(groups.size()));
            page.put("myGroupList", groups);
            page.put("userHomeNewsList", page(news(server, uid, 0, viewerUid), 0, PAGE_SIZE));
            return Reply.ok(page);
        });
        server.route("GET", "/v1/my/homepage/listNews", request -> {
            JSONObject owner = user(server, request.query.get("uid"));
            if (owner == null) {
                return Reply.error(UserEndpoints.ERROR_BAD_INPUT, "用户不存在");
            }
            JSONObject viewer = UserEndpoints.currentUser(server, request);
            JSONArray news = news(server, owner.getString("uid"), GroupEndpoints.intParam(request.query.get("userEvent"), 0),
                    viewer == null ? null : viewer.getString("uid"));
            return Reply.ok(page(news, GroupEndpoints.intParam(request.query.get("offset"), 0),
                    GroupEndpoints.intParam(request.query.get("limit"), PAGE_SIZE)));
        });
        server.route("GET", "/v1/msgcenter/getThumbsUp", request -> {
            JSONObject user = UserEndpoints.currentUser(server, request);
            if (user == null) {
                return Reply.error(UserEndpoints.ERROR_NOT_LOGGED_IN, "登录已失效");
            }
            String uid = user.getString("uid");
            JSONArray rows = new JSONArray();
            for (Object o : GroupEndpoints.contents(server)) {
                JSONObject content = (JSONObject) o;
                JSONArray recommendedBy = content.getJSONArray("recommendedBy");
                if (!uid.equals(content.getString("uid")) || "0".equals(content.getString("status")) || recommendedBy == null) {
                    continue;
                }
                for (Object by : recommendedBy) {
                    JSONObject fan = user(server, String.valueOf(by));
                    if (fan == null || uid.equals(fan.getString("uid"))) {
                        continue;
                    }
                    JSONObject row = new JSONObject();
                    row.put("sequenceId", String.valueOf(rows.size() + 1));
                    row.put("status", "1");
                    row.put("ctime", content.getString("ctime"));
                    row.put("bizType", "RECOMMEND");
                    JSONObject info = new JSONObject();
                    info.put("uid", fan.getString("uid"));
                    info.put("nickname", fan.getString("nickname"));
                    info.put("avatar", fan.getString("avatar"));
                    row.put("userInfo", info);
                    row.put("contentInfo", GroupEndpoints.feed(server, content, uid));
                    boolean iFollow = followed(server, uid).contains(fan.getString("uid"));
                    boolean followsMe = followed(server, fan.getString("uid")).contains(uid);
                    // 1 followed by me, 2 a fan, 3 both, 0 neither
                    row.put("followStatus", String.valueOf(iFollow && followsMe ? 3 : iFollow ? 1 : followsMe ? 2 : 0));
                    rows.add(row);
                }
            }
            return Reply.ok(page(rows, GroupEndpoints.intParam(request.query.get("offset"), 0),
                    GroupEndpoints.intParam(request.query.get("limit"), rows.size())));
        });
    }

    /** News of uid filtered by userEvent (0 all, 1 posts, 2 recommends), newest first, numbered. */
    static JSONArray news(TribeServer server, String uid, int userEvent, String viewerUid) {
        JSONArray news = new JSONArray();
        for (Object o : GroupEndpoints.contents(server)) {
            JSONObject content = (JSONObject) o;
            if ("0".equals(content.getString("status"))) {
                continue;
            }
            JSONArray recommendedBy = content.getJSONArray("recommendedBy");
            String event = uid.equals(content.getString("uid")) ? "1"
                    : recommendedBy != null && recommendedBy.contains(uid) ? "2" : null;
            if (event == null || (userEvent != 0 && !String.valueOf(userEvent).equals(event))) {
                continue;
            }
            JSONObject item = new JSONObject();
            item.put("userEvent", event);
            item.put("timestamp", content.getString("ctime"));
            item.put("timelineId", content.getString("contentId"));
            item.put("contentInfo", GroupEndpoints.feed(server, content, viewerUid));
            news.add(item);
        }
        news.sort((a, b) -> Long.compare(Long.parseLong(((JSONObject) b).getString("timestamp")),
                Long.parseLong(((JSONObject) a).getString("timestamp"))));
        for (int i = 0; i < news.size(); i++) {
            news.getJSONObject(i).put("sequenceId", String.valueOf(i + 1));
        }
        return news;
    }

    /** Rows after the first offset ones, at most limit. */
    private static JSONArray page(JSONArray rows, int offset, int limit) {
        int from = Math.min(Math.max(offset, 0), rows.size());
        return new JSONArray(rows.subList(from, Math.min(rows.size(), from + Math.max(limit, 0))));
    }

    private static JSONObject user(TribeServer server, String uid) {
        JSONArray users = server.data().getJSONArray("users");
        for (int i = 0; users != null && i < users.size(); i++) {
            if (users.getJSONObject(i).getString("uid").equals(uid)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONArray followed(TribeServer server, String uid) {
        JSONObject follows = server.data().getJSONObject("follows");
        JSONArray followed = follows == null ? null : follows.getJSONArray(uid);
        return followed == null ? new JSONArray() : followed;
    }

    private static JSONArray fans(TribeServer server, String uid) {
        JSONArray fans = new JSONArray();
        JSONObject follows = server.data().getJSONObject("follows");
        if (follows != null) {
            for (String fan : follows.keySet()) {
                if (follows.getJSONArray(fan).contains(uid)) {
                    fans.add(fan);
                }
            }
        }
        return fans;
    }
}
