// Replacement of the app's server, for runs and tests on this machine: who follows whom.
package com.waiji.tribe.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Data "follows" maps a uid to the uids that user follows. Both endpoints need a logged-in user
 * (the "authorization" header of UserEndpoints).
 */
public final class FollowEndpoints {

    private FollowEndpoints() {
    }

    public static void register(final TribeServer server) {
        server.route("GET", "/v1/follow/isFollow", request -> {
            JSONObject user = UserEndpoints.currentUser(server, request);
            if (user == null) {
                return Reply.error(UserEndpoints.ERROR_NOT_LOGGED_IN, "登录已失效");
            }
            JSONObject reply = new JSONObject();
            reply.put("isFollowed", followed(server, user.getString("uid")).contains(request.query.get("followUid")));
            return Reply.ok(reply);
        });
        server.route("POST", "/v1/my/homepage/follow", request -> {
            JSONObject user = UserEndpoints.currentUser(server, request);
            if (user == null) {
                return Reply.error(UserEndpoints.ERROR_NOT_LOGGED_IN, "登录已失效");
            }
            String uid = request.form.get("uid");
            if (uid == null || uid.isEmpty() || uid.equals(user.getString("uid"))) {
                return Reply.error(UserEndpoints.ERROR_BAD_INPUT, "不能关注该用户");
            }
            JSONArray followed = followed(server, user.getString("uid"));
            followed.remove(uid);
            if (Boolean.parseBoolean(request.form.get("isFollow"))) {
                followed.add(uid);
            }
            return Reply.ok(String.valueOf(followed.contains(uid)));
        });
    }

    private static synchronized JSONArray followed(TribeServer server, String uid) {
        JSONObject follows = server.data().getJSONObject("follows");
        if (follows == null) {
            follows = new JSONObject();
            server.data().put("follows", follows);
        }
        JSONArray followed = follows.getJSONArray(uid);
        if (followed == null) {
            followed = new JSONArray();
            follows.put(uid, followed);
        }
        return followed;
    }
}
