// Replacement of the app's server, for runs and tests on this machine: groups, who joined them,
// and the posts (contents) that the home, group, user, detail and publish areas list and change.
package com.waiji.tribe.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Data "groups" holds the groups (GroupItemBean fields; num is counted from "groupMembers", which
 * maps a gid to the uids that joined it). Data "contents" holds the posts: contentId, contentType
 * ("1" article, "2" video), gid, uid (the author), ctime, status, articleInfo or videoInfo as the
 * app's beans name them, recommendedBy and collectedBy (uids). {@link #feed} gives a post as the
 * app's GroupFeedBean reads it.
 */
public final class GroupEndpoints {

    private GroupEndpoints() {
    }

    public static void register(final TribeServer server) {
        server.route("POST", "/v1/group/join", request -> setJoined(server, request, true));
        server.route("POST", "/v1/group/quit", request -> setJoined(server, request, false));
        server.route("GET", "/v1/group/getMyGroupList", request -> {
            JSONObject user = UserEndpoints.currentUser(server, request);
            if (user == null) {
                return Reply.error(UserEndpoints.ERROR_NOT_LOGGED_IN, "登录已失效");
            }
            return Reply.ok(groupList(server, joinedGroups(server, user.getString("uid")), request));
        });
        server.route("GET", "/v1/group/getMyGroupListOrRecommend", request -> {
            JSONObject user = UserEndpoints.currentUser(server, request);
            String uid = user == null ? null : user.getString("uid");
            JSONArray joined = uid == null ? new JSONArray() : joinedGroups(server, uid);
            return Reply.ok(groupList(server, joined.isEmpty() ? allGroups(server, uid) : joined, request));
        });
        server.route("GET", "/v1/group/getJoinedStatus", request -> {
            JSONObject user = UserEndpoints.currentUser(server, request);
            String uid = user == null ? "" : user.getString("uid");
            JSONObject status = new JSONObject();
            status.put("uid", uid);
            status.put("gid", request.query.get("gid"));
            status.put("joined", members(server, request.query.get("gid")).contains(uid));
            return Reply.ok(status);
        });
    }

    private static synchronized Reply setJoined(TribeServer server, Request request, boolean join) {
        JSONObject user = UserEndpoints.currentUser(server, request);
        if (user == null) {
            return Reply.error(UserEndpoints.ERROR_NOT_LOGGED_IN, "登录已失效");
        }
        String gid = request.form.get("gid");
        if (findGroup(server, gid) == null) {
            return Reply.error(UserEndpoints.ERROR_BAD_INPUT, "部落不存在");
        }
        JSONArray members = members(server, gid);
        members.remove(user.getString("uid"));
        if (join) {
            members.add(user.getString("uid"));
        }
        return Reply.ok(String.valueOf(join));
    }

    /** {"total", "groupInfoList"} of one page (limit, offset) of the given groups. */
    static JSONObject groupList(TribeServer server, JSONArray groups, Request request) {
        int offset = intParam(request.query.get("offset"), 0);
        int limit = intParam(request.query.get("limit"), groups.size());
        JSONObject list = new JSONObject();
        list.put("total", groups.size());
        list.put("groupInfoList", new JSONArray(groups.subList(Math.min(offset, groups.size()),
                Math.min(groups.size(), offset + Math.max(limit, 0)))));
        return list;
    }

    static int intParam(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** A group as the app's beans read it, for the user uid (may be null): num and groupJoined. */
    static JSONObject group(TribeServer server, JSONObject seed, String uid) {
        JSONObject group = seed.clone();
        JSONArray members = members(server, seed.getString("gid"));
        group.put("num", String.valueOf(members.size()));
        group.put("groupJoined", String.valueOf(uid != null && members.contains(uid)));
        return group;
    }

    static JSONArray allGroups(TribeServer server, String uid) {
        JSONArray groups = new JSONArray();
        for (Object o : UserEndpoints.array(server, "groups")) {
            groups.add(group(server, (JSONObject) o, uid));
        }
        return groups;
    }

    static JSONArray joinedGroups(TribeServer server, String uid) {
        JSONArray groups = new JSONArray();
        for (Object o : UserEndpoints.array(server, "groups")) {
            if (members(server, ((JSONObject) o).getString("gid")).contains(uid)) {
                groups.add(group(server, (JSONObject) o, uid));
            }
        }
        return groups;
    }

    static JSONObject findGroup(TribeServer server, String gid) {
        for (Object o : UserEndpoints.array(server, "groups")) {
            if (((JSONObject) o).getString("gid").equals(gid)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    static synchronized JSONArray members(TribeServer server, String gid) {
        JSONObject all = server.data().getJSONObject("groupMembers");
        if (all == null) {
            all = new JSONObject();
            server.data().put("groupMembers", all);
        }
        JSONArray members = all.getJSONArray(String.valueOf(gid));
        if (members == null) {
            members = new JSONArray();
            all.put(String.valueOf(gid), members);
        }
        return members;
    }

    /** Posts whose status is not "0" (deleted), newest first as stored. */
    static JSONArray contents(TribeServer server) {
        return UserEndpoints.array(server, "contents");
    }

    static JSONObject findContent(TribeServer server, String contentId) {
        for (Object o : contents(server)) {
            if (((JSONObject) o).getString("contentId").equals(contentId)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /**
     * A post as GroupFeedBean reads it, seen by the user uid (may be null); the files of this
     * server (video, cover, images) get their full addresses, an image its ext from its URL.
     */
    static JSONObject feed(TribeServer server, JSONObject content, String uid) {
        JSONObject feed = content.clone();
        feed.remove("recommendedBy");
        feed.remove("collectedBy");
        JSONObject group = findGroup(server, content.getString("gid"));
        if (group != null) {
            feed.put("groupInfo", group(server, group, uid));
        }
        feed.put("ownerInfo", owner(server, content.getString("uid"), uid));
        JSONArray recommendedBy = content.getJSONArray("recommendedBy");
        JSONObject recommend = new JSONObject();
        recommend.put("num", String.valueOf(recommendedBy == null ? 0 : recommendedBy.size()));
        recommend.put("isRecommended", recommendedBy != null && recommendedBy.contains(uid));
        feed.put("recommendInfo", recommend);
        feed.put("feedstreamId", content.getString("contentId"));
        JSONObject video = content.getJSONObject("videoInfo");
        if (video != null) {
            video = video.clone();
            video.put("streamUrl", address(server, video.getString("streamUrl")));
            JSONObject cover = video.getJSONObject("cover");
            if (cover != null) {
                cover = cover.clone();
                cover.put("imgUrl", address(server, cover.getString("imgUrl")));
                video.put("cover", cover);
            }
            feed.put("videoInfo", video);
        }
        JSONObject article = content.getJSONObject("articleInfo");
        if (article != null && article.getJSONArray("imgVos") != null) {
            article = article.clone();
            JSONArray images = new JSONArray();
            for (Object o : article.getJSONArray("imgVos")) {
                JSONObject image = ((JSONObject) o).clone();
                String url = image.getString("imgUrl");
                image.put("imgUrl", address(server, url));
                if (image.getString("ext") == null && url != null && url.lastIndexOf('.') > url.lastIndexOf('/')) {
                    image.put("ext", url.substring(url.lastIndexOf('.') + 1));
                }
                images.add(image);
            }
            article.put("imgVos", images);
            feed.put("articleInfo", article);
        }
        return feed;
    }

    /** A path of the server's own files as an address on this server; other values as they are. */
    static String address(TribeServer server, String path) {
        return path != null && path.startsWith("/") ? server.url() + path : path;
    }

    /** A user as OwnerInfoBean reads it; isFollowed as seen by viewerUid (may be null). */
    static JSONObject owner(TribeServer server, String ownerUid, String viewerUid) {
        JSONObject owner = new JSONObject();
        owner.put("uid", ownerUid);
        for (Object o : UserEndpoints.array(server, "users")) {
            JSONObject user = (JSONObject) o;
            if (user.getString("uid").equals(ownerUid)) {
                owner.put("nickname", user.getString("nickname"));
                owner.put("avatar", user.getString("avatar"));
                owner.put("smallAvatar", user.getString("avatar"));
            }
        }
        JSONObject follows = server.data().getJSONObject("follows");
        JSONArray followed = follows == null || viewerUid == null ? null : follows.getJSONArray(viewerUid);
        owner.put("isFollowed", String.valueOf(followed != null && followed.contains(ownerUid)));
        return owner;
    }
}
