// Replacement of the app's server, for runs and tests on this machine: uploads (token, the OSS
// object store, commit, direct image upload) and creating posts.
package com.waiji.tribe.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Data "uploads" maps a file id to one stored file: owner uid, file name, content type, bytes
 * (base64), ETag (upper-case MD5 hex) and, for OSS uploads, the token's initId, bucket and STS
 * credentials and whether it was committed. GET /uploads/{id} answers the file. The OSS region
 * the token names is this server ("127.0.0.1:port/oss"), so the client's endpoint
 * region + ".aliyuncs.com" reaches PUT /oss.aliyuncs.com/{bucket}/{object} here, where the
 * request's STS token, OSS signature and Content-MD5 are checked. POST /v1/ugc/createContent
 * appends a post to the shared "contents" (GroupEndpoints) for a member of the group, with
 * images or a committed video that were uploaded here.
 */
public final class PublishEndpoints {

    static final String OSS_PATH = "/oss.aliyuncs.com/";

    private PublishEndpoints() {
    }

    public static void register(final TribeServer server) {
        server.route("GET", "/v1/vod2/storage/uploadToken", request -> {
            JSONObject user = UserEndpoints.currentUser(server, request);
            if (user == null) {
                return Reply.error(UserEndpoints.ERROR_NOT_LOGGED_IN, "登录已失效");
            }
            String fileName = request.query.get("fileName");
            if (fileName == null || fileName.isEmpty()) {
                return Reply.error(UserEndpoints.ERROR_BAD_INPUT, "文件名为空");
            }
            int n = uploads(server).size() + 1;
            String fileId = "f" + n + "_" + fileName;
            JSONObject upload = new JSONObject();
            upload.put("uid", user.getString("uid"));
            upload.put("fileName", fileName);
            upload.put("initId", "init" + n);
            upload.put("bucket", "tribe-video");
            upload.put("accessId", "sts-id-" + n);
            upload.put("accessSecret", "sts-secret-" + n + "-" + System.nanoTime());
            upload.put("token", "sts-token-" + n + "-" + System.nanoTime());
            upload.put("committed", false);
            uploads(server).put(fileId, upload);

            JSONObject credentials = new JSONObject();
            credentials.put("token", upload.getString("token"));
            credentials.put("accessId", upload.getString("accessId"));
            credentials.put("accessSecret", upload.getString("accessSecret"));
            credentials.put("bucket", upload.getString("bucket"));
            credentials.put("region", server.url().substring("http://".length()) + "/oss");
            credentials.put("uploadAddress", server.url() + OSS_PATH + upload.getString("bucket") + "/" + fileId);
            credentials.put("expiration", String.valueOf(server.clockMillis() / 1000 + 3600));
            JSONObject token = new JSONObject();
            token.put("initId", upload.getString("initId"));
            token.put("fileId", fileId);
            token.put("recordId", String.valueOf(n));
            token.put("server", "oss");
            token.put("serverId", "1");
            token.put("uploadCredentialsInfo", credentials);
            return Reply.ok(token);
        });
        server.route("PUT", OSS_PATH + "*", request -> putObject(server, request));
        server.route("GET", OSS_PATH + "*", request -> {
            String[] parts = request.path.substring(OSS_PATH.length()).split("/", 2);
            return file(parts.length < 2 ? null : uploads(server).getJSONObject(parts[1]));
        });
        server.route("POST", "/v1/vod2/storage/uploadCommit", request -> {
            JSONObject media = JSON.parseObject(request.form.get("mediaCommit"));
            String fileId = media == null ? null : media.getString("name");
            JSONObject upload = fileId == null ? null : uploads(server).getJSONObject(fileId);
            if (upload == null || !upload.getString("initId").equals(request.form.get("initId"))
                    || upload.getString("data") == null) {
                return Reply.error(UserEndpoints.ERROR_BAD_INPUT, "上传不存在");
            }
            if (!upload.getString("etag").equalsIgnoreCase(media.getString("etag"))) {
                return Reply.error(UserEndpoints.ERROR_BAD_INPUT, "文件校验失败");
            }
            upload.put("committed", true);
            JSONObject result = new JSONObject();
            result.put("mid", upload.getString("initId"));
            result.put("fid", fileId);
            result.put("fileUrl", "/uploads/" + fileId);
            return Reply.ok(result);
        });
        server.route("POST", "/v1/vod2/storage/fileUpload", request -> {
            JSONObject user = UserEndpoints.currentUser(server, request);
            if (user == null) {
                return Reply.error(UserEndpoints.ERROR_NOT_LOGGED_IN, "登录已失效");
            }
            JSONObject part = filePart(request);
            if (part == null) {
                return Reply.error(UserEndpoints.ERROR_BAD_INPUT, "没有文件");
            }
            String fileId = "i" + (uploads(server).size() + 1) + "_" + part.getString("fileName");
            part.put("uid", user.getString("uid"));
            part.put("committed", true);
            uploads(server).put(fileId, part);
            JSONObject result = new JSONObject();
            result.put("fileUrl", "/uploads/" + fileId);
            return Reply.ok(result);
        });
        server.route("GET", "/uploads/*", request ->
                file(uploads(server).getJSONObject(request.path.substring("/uploads/".length()))));
        server.route("POST", "/v1/ugc/createContent", request -> createContent(server, request));
    }

    private static Reply createContent(TribeServer server, Request request) {
        JSONObject user = UserEndpoints.currentUser(server, request);
        if (user == null) {
            return Reply.error(UserEndpoints.ERROR_NOT_LOGGED_IN, "登录已失效");
        }
        String uid = user.getString("uid");
        String gid = request.form.get("gid");
        String title = request.form.get("title");
        String type = request.form.get("contentType");
        if (GroupEndpoints.findGroup(server, gid) == null) {
            return Reply.error(UserEndpoints.ERROR_BAD_INPUT, "部落不存在");
        }
        if (!GroupEndpoints.members(server, gid).contains(uid)) {
            return Reply.error(UserEndpoints.ERROR_BAD_INPUT, "请先加入部落");
        }
        if (title == null || title.isEmpty() || title.length() > 80) {
            return Reply.error(UserEndpoints.ERROR_BAD_INPUT, "标题不合法");
        }
        String text = request.form.get("content") == null ? "" : request.form.get("content");
        JSONObject info = new JSONObject();
        info.put("title", title);
        info.put("content", text);
        info.put("showType", "1");
        info.put("viewNum", "0");
        JSONObject content = new JSONObject();
        if ("1".equals(type)) {
            JSONArray images = new JSONArray();
            String imgUrls = request.form.get("imgUrls");
            for (String url : imgUrls == null || imgUrls.isEmpty() ? new String[0] : imgUrls.split(",")) {
                if (!url.startsWith("/uploads/") || uploads(server).getJSONObject(url.substring("/uploads/".length())) == null) {
                    return Reply.error(UserEndpoints.ERROR_BAD_INPUT, "图片不存在");
                }
                JSONObject image = new JSONObject();
                image.put("imgUrl", url);
                image.put("width", "0");
                image.put("height", "0");
                image.put("imgType", url.endsWith(".gif") ? "1" : "0");
                images.add(image);
            }
            if (images.isEmpty() || images.size() > 9) {
                return Reply.error(UserEndpoints.ERROR_BAD_INPUT, "图片数量不合法");
            }
            info.put("imgVos", images);
            content.put("articleInfo", info);
        } else if ("2".equals(type)) {
            String fid = request.form.get("fid");
            JSONObject upload = fid == null ? null : uploads(server).getJSONObject(fid);
            if (upload == null || !upload.getBooleanValue("committed")) {
                return Reply.error(UserEndpoints.ERROR_BAD_INPUT, "视频不存在");
            }
            info.put("duration", "0");
            info.put("streamUrl", "/uploads/" + fid);
            info.put("firstFrame", "");
            // every video post has a cover: the server's placeholder, as the seed's posts have
            info.put("cover", JSONObject.parseObject("{\"imgUrl\": \"/img/tribe/sample.gif\", \"width\": \"1\", \"height\": \"1\", \"ext\": \"gif\"}"));
            content.put("videoInfo", info);
        } else {
            return Reply.error(UserEndpoints.ERROR_BAD_INPUT, "内容类型不合法");
        }
        JSONArray contents = GroupEndpoints.contents(server);
        synchronized (contents) {
            long id = 1000;
            for (Object o : contents) {
                id = Math.max(id, ((JSONObject) o).getLongValue("contentId"));
            }
            content.put("contentId", String.valueOf(id + 1));
            content.put("contentType", type);
            content.put("gid", gid);
            content.put("uid", uid);
            content.put("ctime", String.valueOf(server.clockMillis() / 1000));
            content.put("status", "1");
            content.put("shareNum", "0");
            content.put("recommendedBy", new JSONArray());
            content.put("collectedBy", new JSONArray());
            if (request.form.get("geoName") != null) {
                content.put("geoName", request.form.get("geoName"));
                content.put("geospatial", request.form.get("geospatial"));
            }
            contents.add(content);
        }
        JSONObject result = new JSONObject();
        result.put("contentId", content.getString("contentId"));
        return Reply.ok(result);
    }

    /** OSS PutObject: the object must be one a token was given for, signed with its credentials. */
    private static Reply putObject(TribeServer server, Request request) throws Exception {
        String[] parts = request.path.substring(OSS_PATH.length()).split("/", 2);
        JSONObject upload = parts.length < 2 ? null : uploads(server).getJSONObject(parts[1]);
        if (upload == null || !upload.getString("bucket").equals(parts[0])) {
            // Unlike OSS, which stores a PUT to any key in an existing bucket the credentials may
            // write to, this stub only accepts an object that a token was issued for. Each
            // rejection below is thrown, so the client gets HTTP 500 with the message text, where
            // OSS answers an XML error with 404, 403 or 400.
            throw new IllegalStateException("<Code>NoSuchKey</Code>");
        }
        String md5 = request.header("Content-MD5");
        // OSS builds this string from every x-oss- header, sorted by name; the stub uses only
        // x-oss-security-token, so any other x-oss- header a client sends makes its signature
        // differ from this one. A header that is absent appears here as the text "null".
        String toSign = "PUT\n" + md5 + "\n" + request.header("Content-Type") + "\n" + request.header("Date") + "\n"
                + "x-oss-security-token:" + request.header("x-oss-security-token") + "\n/" + parts[0] + "/" + parts[1];
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(upload.getString("accessSecret").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String expected = "OSS " + upload.getString("accessId") + ":"
                + Base64.getEncoder().encodeToString(mac.doFinal(toSign.getBytes(StandardCharsets.UTF_8)));
        if (!upload.getString("token").equals(request.header("x-oss-security-token"))
                || !expected.equals(request.header("Authorization"))) {
            throw new IllegalStateException("<Code>SignatureDoesNotMatch</Code>");
        }
        byte[] digest = MessageDigest.getInstance("MD5").digest(request.bytes);
        // A Content-MD5 header is required here, because a missing one fails this comparison; OSS
        // checks the digest only when the header is sent.
        if (!Base64.getEncoder().encodeToString(digest).equals(md5)) {
            throw new IllegalStateException("<Code>InvalidDigest</Code>");
        }
        upload.put("data", Base64.getEncoder().encodeToString(request.bytes));
        // The stored type is always video/mp4, whatever Content-Type the request carried, whereas
        // OSS keeps the request's Content-Type.
        upload.put("contentType", "video/mp4");
        upload.put("etag", hex(digest));
        // OSS returns the object's ETag in a response header; this stub only stores it for the
        // commit check, and answers with an empty body and no ETag.
        return Reply.raw("");
    }

    /** The part named "file" of a multipart/form-data body: its file name, type and bytes. */
    private static JSONObject filePart(Request request) {
        String type = request.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        byte[] body = request.bytes;
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(at + "boundary=".length()).replace("\"", "");
        for (int start = text.indexOf(boundary); start >= 0; ) {
            int next = text.indexOf(boundary, start + boundary.length());
            if (next < 0) {
                break;
            }
            String part = text.substring(start + boundary.length(), next);
            int headerEnd = part.indexOf("\r\n\r\n");
            String headers = headerEnd < 0 ? "" : part.substring(0, headerEnd);
            if (headers.contains("name=\"file\"")) {
                JSONObject file = new JSONObject();
                int nameAt = headers.indexOf("filename=\"");
                file.put("fileName", nameAt < 0 ? "file" : headers.substring(nameAt + 10, headers.indexOf('"', nameAt + 10)));
                int typeAt = headers.toLowerCase().indexOf("content-type:");
                file.put("contentType", typeAt < 0 ? "application/octet-stream" : headers.substring(typeAt + 13).split("\r\n")[0].trim());
                byte[] data = part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                file.put("data", Base64.getEncoder().encodeToString(data));
                try {
                    file.put("etag", hex(MessageDigest.getInstance("MD5").digest(data)));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                return file;
            }
            start = next;
        }
        return null;
    }

    private static Reply file(JSONObject upload) {
        if (upload == null || upload.getString("data") == null) {
            return Reply.error(404, "no such file");
        }
        return Reply.file(Base64.getDecoder().decode(upload.getString("data")), upload.getString("contentType"));
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    static synchronized JSONObject uploads(TribeServer server) {
        JSONObject uploads = server.data().getJSONObject("uploads");
        if (uploads == null) {
            uploads = new JSONObject();
            server.data().put("uploads", uploads);
        }
        return uploads;
    }
}
