// Replacement of the app's server, for runs and tests on this machine: the comment server, which
// speaks protobuf (the messages of src/main/proto/api_pb.proto).
package com.waiji.tribe.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evmeto.comment.bean.ApiPBProto;
import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Base64;
import java.util.Date;
import java.util.List;

/**
 * Comments by feed in data's "commentFeeds" (feed id, a post's contentId, to {ownerUid, comments:
 * [{id, uid, nickname, avatar, floor, content, likedBy, createdAt, replies: [{id, uid, nickname,
 * content, dstReplyId, dstUid, dstNickname, createdAt}]}]}); a post of "contents" without a feed
 * gets an empty one, owned by its author. Bans in "commentBans" (uid to duration). Every answer is
 * a CommonRsp: status 200 with the payload in data, or an error status and message. A request must
 * carry Sign = md5("/" + path + Timestamp); the caller is the user of its authorization token, as
 * UserEndpoints signed it in.
 * <p>
 * GET cmt/commentlist/{feed} (page, skip_floor; "commentPageSize" a page; page 1 also lists the hot
 * comments), GET cmt/hotcomment/{feed} (pagesize; comments with at least "commentHotLikes" likes,
 * most liked first), POST/DELETE cmt/like/{comment} (signed in), DELETE cmt/comment/{id} and
 * cmt/reply/{id} (the author or the feed's owner), POST cmt/ban (a feed owner, not on himself),
 * POST cmt/comment and cmt/reply (signed in, not banned; a new comment's reply_to_id carries its
 * uploaded images' addresses, comma-joined, which become #[pic,...] tags of its content and its
 * imglist), GET cmt/comment/{id} (one comment), GET cmt/replylist/{comment} (page, pagesize: its
 * replies), POST cmt/report (signed in; reason 1 to 5, kept in "commentReports"), POST
 * cmt/image/prerequest (signed in; the body is the image, kept in "commentImages" and served at
 * the address the answer's data holds, GET cmt/img/{name}).
 */
public final class CommentEndpoints {

    static final int OK = 200;
    static final int NOT_SIGNED_IN = 3001;
    static final int NOT_ALLOWED = 3003;
    static final int BANNED = 3005;
    static final int NOT_FOUND = 3101;
    static final int BAD_SIGN = 1002;
    static final int BAD_REQUEST = 3002;

    private CommentEndpoints() {
    }

    public static void register(final TribeServer server) {
        server.route("GET", "/cmt/commentlist/*", request -> answer(server, request, () -> commentList(server, request)));
        server.route("GET", "/cmt/hotcomment/*", request -> answer(server, request, () -> hotComments(server, request)));
        server.route("POST", "/cmt/like/*", request -> answer(server, request, () -> like(server, request, true)));
        server.route("DELETE", "/cmt/like/*", request -> answer(server, request, () -> like(server, request, false)));
        server.route("DELETE", "/cmt/comment/*", request -> answer(server, request, () -> deleteComment(server, request)));
        server.route("DELETE", "/cmt/reply/*", request -> answer(server, request, () -> deleteReply(server, request)));
        server.route("POST", "/cmt/ban", request -> answer(server, request, () -> ban(server, request)));
        server.route("POST", "/cmt/comment", request -> answer(server, request, () -> addComment(server, request)));
        server.route("POST", "/cmt/reply", request -> answer(server, request, () -> addReply(server, request)));
        server.route("GET", "/cmt/comment/*", request -> answer(server, request, () -> getComment(server, request)));
        server.route("GET", "/cmt/replylist/*", request -> answer(server, request, () -> replyList(server, request)));
        server.route("POST", "/cmt/report", request -> answer(server, request, () -> report(server, request)));
        server.route("POST", "/cmt/image/prerequest", request -> answer(server, request, () -> uploadImage(server, request)));
        server.route("GET", "/cmt/img/*", request -> {
            String image = server.data().getJSONObject("commentImages").getString(lastSegment(request));
            return image == null ? Reply.error(404, "no image") : Reply.file(Base64.getDecoder().decode(image), "image/jpeg");
        });
    }

    /** An error answer: thrown by a handler, sent as a CommonRsp. */
    static final class Failure extends Exception {
        final int status;

        Failure(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    /** The answer's data: a message, the bytes themselves, or null for none. */
    interface Body {
        Object get() throws Exception;
    }

    private static Reply answer(TribeServer server, Request request, Body body) throws Exception {
        ApiPBProto.CommonRsp.Builder rsp = ApiPBProto.CommonRsp.newBuilder();
        String timestamp = request.header("Timestamp");
        if (timestamp == null || !md5(request.path + timestamp).equals(request.header("Sign"))) {
            rsp.setStatusCode(BAD_SIGN).setMsg("签名错误");
        } else {
            try {
                synchronized (server.data()) {
                    Object data = body.get();
                    rsp.setStatusCode(OK).setData(data == null ? ByteString.EMPTY
                            : data instanceof ByteString ? (ByteString) data : ((MessageLite) data).toByteString());
                }
            } catch (Failure f) {
                rsp.setStatusCode(f.status).setMsg(f.getMessage());
            }
        }
        return Reply.file(rsp.build().toByteArray(), "application/x-protobuf");
    }

    private static MessageLite commentList(TribeServer server, Request request) throws Failure {
        JSONObject feed = feed(server, lastSegment(request));
        String caller = callerUid(server, request);
        List<JSONObject> comments = comments(feed);
        int pageSize = server.data().getIntValue("commentPageSize");
        int page = Math.max(1, parseInt(request.query.get("page"), 1));
        int skipFloor = parseInt(request.query.get("skip_floor"), 0);
        ApiPBProto.CommentListData.Builder list = ApiPBProto.CommentListData.newBuilder();
        if (skipFloor > 0) {
            for (int i = 0; i < comments.size(); i++) {
                if (comments.get(i).getIntValue("floor") == skipFloor) {
                    page = i / pageSize + 1;
                    list.setSkipPage(page);
                }
            }
        }
        if (page == 1) {
            for (JSONObject hot : hot(server, comments)) {
                list.addSkipList(toComment(server, feed, hot, caller));
            }
        }
        for (int i = (page - 1) * pageSize; i < Math.min(comments.size(), page * pageSize); i++) {
            list.addList(toComment(server, feed, comments.get(i), caller));
        }
        return list.setTotal(comments.size()).setTotalPage((comments.size() + pageSize - 1) / pageSize).build();
    }

    private static MessageLite hotComments(TribeServer server, Request request) throws Failure {
        JSONObject feed = feed(server, lastSegment(request));
        String caller = callerUid(server, request);
        List<JSONObject> hot = hot(server, comments(feed));
        int pageSize = Math.max(1, parseInt(request.query.get("pagesize"), 20));
        int page = Math.max(1, parseInt(request.query.get("page"), 1));
        ApiPBProto.HotCommentData.Builder data = ApiPBProto.HotCommentData.newBuilder()
                .setTotal(hot.size()).setTotalPage((hot.size() + pageSize - 1) / pageSize);
        for (int i = (page - 1) * pageSize; i < Math.min(hot.size(), page * pageSize); i++) {
            data.addList(toComment(server, feed, hot.get(i), caller));
        }
        return data.build();
    }

    private static MessageLite like(TribeServer server, Request request, boolean like) throws Failure {
        String caller = signedIn(server, request);
        JSONArray likedBy = findComment(server, lastSegment(request))[1].getJSONArray("likedBy");
        likedBy.remove(caller);
        if (like) {
            likedBy.add(caller);
        }
        return null;
    }

    private static MessageLite deleteComment(TribeServer server, Request request) throws Failure {
        String caller = signedIn(server, request);
        JSONObject[] found = findComment(server, lastSegment(request));
        if (!caller.equals(found[1].getString("uid")) && !caller.equals(found[0].getString("ownerUid"))) {
            throw new Failure(NOT_ALLOWED, "无权删除该评论");
        }
        found[0].getJSONArray("comments").remove(found[1]);
        return null;
    }

    private static MessageLite deleteReply(TribeServer server, Request request) throws Failure {
        String caller = signedIn(server, request);
        String id = lastSegment(request);
        for (JSONObject feed : feeds(server)) {
            for (JSONObject comment : comments(feed)) {
                for (Object o : comment.getJSONArray("replies")) {
                    JSONObject reply = (JSONObject) o;
                    if (id.equals(reply.getString("id"))) {
                        if (!caller.equals(reply.getString("uid")) && !caller.equals(feed.getString("ownerUid"))) {
                            throw new Failure(NOT_ALLOWED, "无权删除该回复");
                        }
                        comment.getJSONArray("replies").remove(reply);
                        return null;
                    }
                }
            }
        }
        throw new Failure(NOT_FOUND, "该回复已被删除");
    }

    private static MessageLite ban(TribeServer server, Request request) throws Exception {
        String caller = signedIn(server, request);
        ApiPBProto.BanReq req = ApiPBProto.BanReq.parseFrom(request.bytes);
        boolean owner = false;
        for (JSONObject feed : feeds(server)) {
            owner |= caller.equals(feed.getString("ownerUid"));
        }
        if (!owner || caller.equals(req.getUid()) || req.getUid().isEmpty()) {
            throw new Failure(NOT_ALLOWED, "无权封禁该用户");
        }
        server.data().getJSONObject("commentBans").put(req.getUid(), req.getDurationType().name());
        return null;
    }

    private static MessageLite addComment(TribeServer server, Request request) throws Exception {
        JSONObject user = activeUser(server, request);
        ApiPBProto.AddCommentReq req = ApiPBProto.AddCommentReq.parseFrom(request.bytes);
        JSONObject feed = feed(server, req.getFeedId());
        List<JSONObject> comments = comments(feed);
        int floor = 1;
        for (JSONObject c : comments) {
            floor = Math.max(floor, c.getIntValue("floor") + 1);
        }
        JSONObject comment = new JSONObject();
        comment.put("id", "c" + nextId(server));
        comment.put("uid", user.getString("uid"));
        comment.put("nickname", user.getString("nickname"));
        comment.put("avatar", user.getString("avatar"));
        comment.put("floor", floor);
        StringBuilder content = new StringBuilder(req.getContent());
        JSONArray images = new JSONArray();
        for (String url : req.getReplyToId().split(",")) {
            if (!url.isEmpty()) {
                String encoded = URLEncoder.encode(url, "UTF-8");
                content.append("#[pic,").append(encoded).append(',').append(encoded).append(",0,0]");
                images.add(url);
            }
        }
        comment.put("content", content.toString());
        comment.put("images", images);
        comment.put("likedBy", new JSONArray());
        comment.put("createdAt", now(server));
        comment.put("replies", new JSONArray());
        feed.getJSONArray("comments").add(comment);
        return toComment(server, feed, comment, user.getString("uid"));
    }

    private static MessageLite addReply(TribeServer server, Request request) throws Exception {
        JSONObject user = activeUser(server, request);
        ApiPBProto.AddReplyReq req = ApiPBProto.AddReplyReq.parseFrom(request.bytes);
        JSONObject[] found = findComment(server, req.getReplyCommentId());
        JSONObject reply = new JSONObject();
        reply.put("id", "r" + nextId(server));
        reply.put("uid", user.getString("uid"));
        reply.put("nickname", user.getString("nickname"));
        reply.put("avatar", user.getString("avatar"));
        reply.put("content", req.getContent());
        reply.put("dstReplyId", "0");
        reply.put("createdAt", now(server));
        for (Object o : found[1].getJSONArray("replies")) {
            JSONObject target = (JSONObject) o;
            if (target.getString("id").equals(req.getReplyReplyId())) {
                reply.put("dstReplyId", target.getString("id"));
                reply.put("dstUid", target.getString("uid"));
                reply.put("dstNickname", target.getString("nickname"));
            }
        }
        found[1].getJSONArray("replies").add(reply);
        return toReply(found[0], found[1], reply, user.getString("uid"));
    }

    private static MessageLite getComment(TribeServer server, Request request) throws Failure {
        JSONObject[] found = findComment(server, lastSegment(request));
        return ApiPBProto.GetCommentData.newBuilder()
                .setInfo(toComment(server, found[0], found[1], callerUid(server, request))).build();
    }

    private static MessageLite replyList(TribeServer server, Request request) throws Failure {
        JSONObject[] found = findComment(server, lastSegment(request));
        String caller = callerUid(server, request);
        JSONArray replies = found[1].getJSONArray("replies");
        int pageSize = Math.max(1, parseInt(request.query.get("pagesize"), 20));
        int page = Math.max(1, parseInt(request.query.get("page"), 1));
        ApiPBProto.ReplyListData.Builder data = ApiPBProto.ReplyListData.newBuilder()
                .setTotalPage((replies.size() + pageSize - 1) / pageSize);
        for (int i = (page - 1) * pageSize; i < Math.min(replies.size(), page * pageSize); i++) {
            data.addList(toReply(found[0], found[1], replies.getJSONObject(i), caller));
        }
        return data.build();
    }

    private static MessageLite report(TribeServer server, Request request) throws Exception {
        String caller = signedIn(server, request);
        ApiPBProto.ReportReq req = ApiPBProto.ReportReq.parseFrom(request.bytes);
        if (req.getReason() < 1 || req.getReason() > 5 || req.getId().isEmpty()) {
            throw new Failure(BAD_REQUEST, "请选择举报原因");
        }
        JSONObject report = new JSONObject();
        report.put("by", caller);
        report.put("id", req.getId());
        report.put("type", req.getType().name());
        report.put("reason", req.getReason());
        server.data().getJSONArray("commentReports").add(report);
        return null;
    }

    private static ByteString uploadImage(TribeServer server, Request request) throws Failure {
        signedIn(server, request);
        if (request.bytes == null || request.bytes.length == 0) {
            throw new Failure(BAD_REQUEST, "图片为空");
        }
        String name = "i" + nextId(server) + ".jpg";
        server.data().getJSONObject("commentImages").put(name, Base64.getEncoder().encodeToString(request.bytes));
        return ByteString.copyFromUtf8(server.url() + "/cmt/img/" + name);
    }

    private static ApiPBProto.Comment toComment(TribeServer server, JSONObject feed, JSONObject c, String caller) {
        String owner = feed.getString("ownerUid");
        JSONArray replies = c.getJSONArray("replies");
        ApiPBProto.Comment.Builder comment = ApiPBProto.Comment.newBuilder()
                .setId(c.getString("id")).setUid(c.getString("uid")).setNickName(c.getString("nickname"))
                .setAvatar(c.getString("avatar") == null ? "" : c.getString("avatar"))
                .setIsHost(c.getString("uid").equals(owner)).setFloor(c.getIntValue("floor"))
                .setContent(c.getString("content")).setReplies(replies.size())
                .setLikes(c.getJSONArray("likedBy").size()).setCreatedAt(c.getString("createdAt"))
                .setIsLiked(caller != null && c.getJSONArray("likedBy").contains(caller))
                .setPower(ApiPBProto.PowerData.newBuilder()
                        .setHasDelete(caller != null && (caller.equals(c.getString("uid")) || caller.equals(owner)))
                        .setHasBan(caller != null && caller.equals(owner) && !caller.equals(c.getString("uid"))));
        JSONArray images = c.getJSONArray("images");
        for (int i = 0; images != null && i < images.size(); i++) {
            comment.addImglist(ApiPBProto.Image.newBuilder().setUrl(images.getString(i)).setThumbUrl(images.getString(i)));
        }
        for (int i = 0; i < Math.min(2, replies.size()); i++) {
            comment.addCommentReplies(toReply(feed, c, replies.getJSONObject(i), caller));
        }
        return comment.build();
    }

    private static ApiPBProto.Reply toReply(JSONObject feed, JSONObject comment, JSONObject r, String caller) {
        String owner = feed.getString("ownerUid");
        String dstUid = r.getString("dstUid") == null ? "" : r.getString("dstUid");
        return ApiPBProto.Reply.newBuilder()
                .setId(r.getString("id")).setCommentId(comment.getString("id")).setUid(r.getString("uid"))
                .setNickName(r.getString("nickname")).setAvatar(r.getString("avatar") == null ? "" : r.getString("avatar"))
                .setIsHost(r.getString("uid").equals(owner)).setDstReplyId(r.getString("dstReplyId"))
                .setDstUid(dstUid).setIsDstHost(dstUid.equals(owner))
                .setDstNickName(r.getString("dstNickname") == null ? "" : r.getString("dstNickname"))
                .setContent(r.getString("content")).setCreatedAt(r.getString("createdAt"))
                .setPower(ApiPBProto.PowerData.newBuilder()
                        .setHasDelete(caller != null && (caller.equals(r.getString("uid")) || caller.equals(owner)))
                        .setHasBan(caller != null && caller.equals(owner) && !caller.equals(r.getString("uid"))))
                .build();
    }

    private static List<JSONObject> hot(TribeServer server, List<JSONObject> comments) {
        List<JSONObject> hot = new ArrayList<>();
        for (JSONObject c : comments) {
            if (c.getJSONArray("likedBy").size() >= server.data().getIntValue("commentHotLikes")) {
                hot.add(c);
            }
        }
        hot.sort(Comparator.comparingInt((JSONObject c) -> c.getJSONArray("likedBy").size()).reversed());
        return hot;
    }

    private static JSONObject feed(TribeServer server, String feedId) throws Failure {
        JSONObject feeds = server.data().getJSONObject("commentFeeds");
        JSONObject content = GroupEndpoints.findContent(server, feedId);
        if (content != null && !feeds.containsKey(feedId)) {
            JSONObject empty = new JSONObject();
            empty.put("ownerUid", content.getString("uid"));
            empty.put("comments", new JSONArray());
            feeds.put(feedId, empty);
        }
        JSONObject feed = feeds.getJSONObject(feedId);
        if (feed == null) {
            throw new Failure(NOT_FOUND, "该内容不存在");
        }
        return feed;
    }

    private static List<JSONObject> feeds(TribeServer server) {
        List<JSONObject> feeds = new ArrayList<>();
        JSONObject all = server.data().getJSONObject("commentFeeds");
        for (String key : all.keySet()) {
            feeds.add(all.getJSONObject(key));
        }
        return feeds;
    }

    private static List<JSONObject> comments(JSONObject feed) {
        List<JSONObject> comments = new ArrayList<>();
        for (Object o : feed.getJSONArray("comments")) {
            comments.add((JSONObject) o);
        }
        return comments;
    }

    /** The feed and the comment of that id. */
    private static JSONObject[] findComment(TribeServer server, String id) throws Failure {
        for (JSONObject feed : feeds(server)) {
            for (JSONObject comment : comments(feed)) {
                if (comment.getString("id").equals(id)) {
                    return new JSONObject[]{feed, comment};
                }
            }
        }
        throw new Failure(NOT_FOUND, "该评论已经被删除");
    }

    private static String callerUid(TribeServer server, Request request) {
        JSONObject user = UserEndpoints.currentUser(server, request);
        return user == null ? null : user.getString("uid");
    }

    private static String signedIn(TribeServer server, Request request) throws Failure {
        String uid = callerUid(server, request);
        if (uid == null) {
            throw new Failure(NOT_SIGNED_IN, "请先登录");
        }
        return uid;
    }

    private static JSONObject activeUser(TribeServer server, Request request) throws Failure {
        String uid = signedIn(server, request);
        if (server.data().getJSONObject("commentBans").containsKey(uid)) {
            throw new Failure(BANNED, "你已被禁言");
        }
        return UserEndpoints.currentUser(server, request);
    }

    private static int nextId(TribeServer server) {
        int id = server.data().getIntValue("commentNextId");
        server.data().put("commentNextId", id + 1);
        return id;
    }

    private static String now(TribeServer server) {
        return new SimpleDateFormat("MM-dd HH:mm").format(new Date(server.clockMillis()));
    }

    private static String lastSegment(Request request) {
        return request.path.substring(request.path.lastIndexOf('/') + 1);
    }

    private static int parseInt(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
