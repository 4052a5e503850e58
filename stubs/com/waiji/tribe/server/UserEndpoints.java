// Replacement of the app's server, for runs and tests on this machine: passport (login, tokens),
// user center (profile, phone and third-party bindings) and the unread message numbers.
package com.waiji.tribe.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Users come from data "users" (uid, areaCode, phone, password, profile fields, memberUnion) and
 * messages from "messages" (uid, bid, status). State kept in data as it changes: "sentCodes"
 * (purpose + " " + areaCode + " " + phone to the SMS code sent last; a code is random, used once),
 * "codeSentAt" (when, for the resend rule), "captchaTokens" (GeeTest challenges handed out),
 * "accessTokens" (token to uid) and "refreshTokens" (token to uid and its access token).
 * A second code for the same purpose and phone within a minute needs a passed GeeTest first
 * (error 1407020000 with codeToken and codeData). Requests that need a user read the
 * "authorization" header.
 */
public final class UserEndpoints {

    static final int ERROR_CAPTCHA_NEEDED = 1407020000;
    public static final int ERROR_NOT_LOGGED_IN = 1401000001;
    static final int ERROR_BAD_INPUT = 1400000001;
    static final int ERROR_BAD_CODE = 1407030001;
    static final int ERROR_BAD_PASSWORD = 1407010001;
    static final int ERROR_PHONE_TAKEN = 1407040001;
    static final long RESEND_MILLIS = 60_000L;
    /** How long an access token lives before the app should refresh it. */
    static final long TOKEN_MILLIS = 30 * 60_000L;

    private static final SecureRandom RANDOM = new SecureRandom();

    private UserEndpoints() {
    }

    public static void register(final TribeServer server) {
        server.route("POST", "/v1/passport/captchaSend", request -> sendCode(server, "login", request,
                request.form.get("areaCode"), request.form.get("phone")));
        server.route("POST", "/v1/passport/captchaLogin", request -> {
            String areaCode = request.form.get("areaCode");
            String phone = request.form.get("phone");
            if (!useCode(server, "login", areaCode, phone, request.form.get("phoneCaptcha"))) {
                return Reply.error(ERROR_BAD_CODE, "验证码错误");
            }
            JSONObject user = userByPhone(server, areaCode, phone);
            boolean isReg = user == null;
            if (isReg) {
                user = register(server, areaCode, phone);
            }
            return Reply.ok(issueTokens(server, user.getString("uid"), isReg));
        });
        server.route("POST", "/v1/passport/login", request -> {
            JSONObject user = userByPhone(server, request.form.get("areaCode"), request.form.get("phone"));
            String password = request.form.get("password");
            if (user == null || password == null || !password.equals(user.getString("password"))) {
                return Reply.error(ERROR_BAD_PASSWORD, "手机号或密码错误");
            }
            return Reply.ok(issueTokens(server, user.getString("uid"), false));
        });
        server.route("POST", "/v1/passport/refreshToken", request -> {
            JSONObject entry = (JSONObject) map(server, "refreshTokens").remove(String.valueOf(request.form.get("refreshToken")));
            if (entry == null) {
                return Reply.error(ERROR_NOT_LOGGED_IN, "登录已失效");
            }
            map(server, "accessTokens").remove(entry.getString("accessToken"));
            return Reply.ok(issueTokens(server, entry.getString("uid"), false));
        });
        server.route("POST", "/v1/passport/logout", request -> {
            JSONObject entry = (JSONObject) map(server, "refreshTokens").remove(String.valueOf(request.form.get("refreshToken")));
            if (entry != null) {
                map(server, "accessTokens").remove(entry.getString("accessToken"));
            }
            return Reply.ok("");
        });
        server.route("GET", "/v1/usercenter/info", request -> {
            JSONObject user = currentUser(server, request);
            return user == null ? Reply.error(ERROR_NOT_LOGGED_IN, "登录已失效") : Reply.ok(userInfo(user));
        });
        server.route("GET", "/v1/usercenter/union/bindInfo", request -> {
            JSONObject user = currentUser(server, request);
            return user == null ? Reply.error(ERROR_NOT_LOGGED_IN, "登录已失效")
                    : Reply.ok(members(user));
        });
        server.route("POST", "/v1/usercenter/bindPhone/sendCaptcha", request -> {
            JSONObject user = currentUser(server, request);
            if (user == null) {
                return Reply.error(ERROR_NOT_LOGGED_IN, "登录已失效");
            }
            if (userByPhone(server, request.form.get("areaCode"), request.form.get("phone")) != null) {
                return Reply.error(ERROR_PHONE_TAKEN, "该手机号已绑定其他账号");
            }
            return sendCode(server, "bindPhone", request, request.form.get("areaCode"), request.form.get("phone"));
        });
        server.route("POST", "/v1/usercenter/bindPhone/bind", request -> setPhone(server, request, "bindPhone"));
        server.route("POST", "/v1/usercenter/changePhone/sendOldCaptcha", request -> {
            JSONObject user = currentUser(server, request);
            if (user == null) {
                return Reply.error(ERROR_NOT_LOGGED_IN, "登录已失效");
            }
            if (!isUsersPhone(user, request.form.get("areaCode"), request.form.get("phone"))) {
                return Reply.error(ERROR_BAD_INPUT, "不是当前绑定的手机号");
            }
            return sendCode(server, "changeOld", request, request.form.get("areaCode"), request.form.get("phone"));
        });
        server.route("POST", "/v1/usercenter/changePhone/verifyOldCaptcha", request -> {
            JSONObject user = currentUser(server, request);
            if (user == null) {
                return Reply.error(ERROR_NOT_LOGGED_IN, "登录已失效");
            }
            if (!isUsersPhone(user, request.form.get("areaCode"), request.form.get("phone"))
                    || !useCode(server, "changeOld", request.form.get("areaCode"), request.form.get("phone"),
                    request.form.get("phoneCaptcha"))) {
                return Reply.error(ERROR_BAD_CODE, "验证码错误");
            }
            user.put("oldPhoneVerified", true);
            return Reply.ok("");
        });
        server.route("POST", "/v1/usercenter/changePhone/sendNewCaptcha", request -> {
            JSONObject user = currentUser(server, request);
            if (user == null || !user.getBooleanValue("oldPhoneVerified")) {
                return Reply.error(ERROR_NOT_LOGGED_IN, "请先验证原手机号");
            }
            if (userByPhone(server, request.form.get("areaCode"), request.form.get("phone")) != null) {
                return Reply.error(ERROR_PHONE_TAKEN, "该手机号已绑定其他账号");
            }
            return sendCode(server, "changeNew", request, request.form.get("areaCode"), request.form.get("phone"));
        });
        server.route("POST", "/v1/usercenter/changePhone/verifyNewCaptcha", request -> {
            JSONObject user = currentUser(server, request);
            if (user == null || !user.getBooleanValue("oldPhoneVerified")) {
                return Reply.error(ERROR_NOT_LOGGED_IN, "请先验证原手机号");
            }
            Reply reply = setPhone(server, request, "changeNew");
            user.remove("oldPhoneVerified");
            return reply;
        });
        server.route("GET", "/v1/msg/number", request -> {
            JSONObject user = currentUser(server, request);
            if (user == null) {
                return Reply.error(ERROR_NOT_LOGGED_IN, "登录已失效");
            }
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (Object o : array(server, "messages")) {
                JSONObject message = (JSONObject) o;
                if (user.getString("uid").equals(message.getString("uid"))
                        && String.valueOf(message.get("status")).equals(request.query.get("status"))) {
                    counts.merge(message.getString("bid"), 1, Integer::sum);
                }
            }
            JSONArray numbers = new JSONArray();
            for (Map.Entry<String, Integer> count : counts.entrySet()) {
                JSONObject number = new JSONObject();
                number.put("bid", count.getKey());
                number.put("value", count.getValue());
                numbers.add(number);
            }
            return Reply.ok(numbers);
        });
    }

    /**
     * Sends a new random code for purpose to the phone, unless one went out within a minute and
     * the request carries no passed GeeTest for a challenge handed out here; then a challenge is
     * answered instead. The body is the envelope the app reads itself (@Code("no_code")).
     */
    private static synchronized Reply sendCode(TribeServer server, String purpose, Request request,
                                               String areaCode, String phone) {
        if (areaCode == null || areaCode.isEmpty() || phone == null || phone.isEmpty()) {
            return Reply.error(ERROR_BAD_INPUT, "手机号不能为空");
        }
        String key = purpose + " " + areaCode + " " + phone;
        Long last = map(server, "codeSentAt").getLong(key);
        String codeToken = request.form.get("codeToken");
        boolean passed = codeToken != null && map(server, "captchaTokens").remove(codeToken) != null
                && request.form.get("codeData[validate]") != null;
        if (last != null && server.clockMillis() - last < RESEND_MILLIS && !passed) {
            String token = UUID.randomUUID().toString();
            JSONObject codeData = new JSONObject();
            codeData.put("gt", "tribe-local");
            codeData.put("challenge", UUID.randomUUID().toString().replace("-", ""));
            codeData.put("success", 1);
            map(server, "captchaTokens").put(token, codeData);
            JSONObject data = new JSONObject();
            data.put("codeToken", token);
            data.put("codeData", codeData.toJSONString());
            JSONObject envelope = new JSONObject(new LinkedHashMap<String, Object>());
            envelope.put("error", ERROR_CAPTCHA_NEEDED);
            envelope.put("msg", "请完成安全验证");
            envelope.put("data", data);
            return Reply.raw(envelope.toJSONString());
        }
        map(server, "sentCodes").put(key, String.format("%06d", RANDOM.nextInt(1_000_000)));
        map(server, "codeSentAt").put(key, server.clockMillis());
        return Reply.ok("");
    }

    /** True when code is the one sent last for purpose and phone; it can't be used again. */
    private static synchronized boolean useCode(TribeServer server, String purpose, String areaCode, String phone, String code) {
        String key = purpose + " " + areaCode + " " + phone;
        String sent = map(server, "sentCodes").getString(key);
        if (sent == null || !sent.equals(code)) {
            return false;
        }
        map(server, "sentCodes").remove(key);
        return true;
    }

    private static Reply setPhone(TribeServer server, Request request, String purpose) {
        JSONObject user = currentUser(server, request);
        if (user == null) {
            return Reply.error(ERROR_NOT_LOGGED_IN, "登录已失效");
        }
        String areaCode = request.form.get("areaCode");
        String phone = request.form.get("phone");
        if (!useCode(server, purpose, areaCode, phone, request.form.get("phoneCaptcha"))) {
            return Reply.error(ERROR_BAD_CODE, "验证码错误");
        }
        user.put("areaCode", areaCode);
        user.put("phone", phone);
        return Reply.ok(areaCode + " " + phone);
    }

    private static JSONObject issueTokens(TribeServer server, String uid, boolean isReg) {
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        map(server, "accessTokens").put(access, uid);
        JSONObject entry = new JSONObject();
        entry.put("uid", uid);
        entry.put("accessToken", access);
        map(server, "refreshTokens").put(refresh, entry);
        JSONObject login = new JSONObject();
        login.put("accessToken", access);
        login.put("refreshToken", refresh);
        login.put("refreshTime", String.valueOf(server.clockMillis() + TOKEN_MILLIS));
        login.put("isReg", isReg ? "1" : "0");
        return login;
    }

    private static synchronized JSONObject register(TribeServer server, String areaCode, String phone) {
        JSONArray users = array(server, "users");
        long uid = 10001;
        for (Object o : users) {
            uid = Math.max(uid, ((JSONObject) o).getLongValue("uid") + 1);
        }
        JSONObject user = new JSONObject();
        user.put("uid", String.valueOf(uid));
        user.put("areaCode", areaCode);
        user.put("phone", phone);
        user.put("nickname", "用户" + phone.substring(Math.max(0, phone.length() - 4)));
        user.put("memberUnion", new JSONArray());
        users.add(user);
        return user;
    }

    static JSONObject currentUser(TribeServer server, Request request) {
        String uid = map(server, "accessTokens").getString(String.valueOf(request.header("authorization")));
        if (uid == null) {
            return null;
        }
        for (Object o : array(server, "users")) {
            if (uid.equals(((JSONObject) o).getString("uid"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static JSONObject userByPhone(TribeServer server, String areaCode, String phone) {
        for (Object o : array(server, "users")) {
            if (isUsersPhone((JSONObject) o, areaCode, phone)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static boolean isUsersPhone(JSONObject user, String areaCode, String phone) {
        return phone != null && phone.equals(user.getString("phone"))
                && String.valueOf(areaCode).equals(user.getString("areaCode"));
    }

    /** The profile as the app's UserInfo reads it; the phone as "areaCode number". */
    private static JSONObject userInfo(JSONObject user) {
        JSONObject info = new JSONObject();
        for (String field : new String[]{"uid", "avatar", "birthday", "city", "nation", "nickname",
                "province", "sex", "userProfile", "chatSign"}) {
            info.put(field, user.get(field));
        }
        info.put("phone", user.getString("phone") == null ? "" : user.getString("areaCode") + " " + user.getString("phone"));
        info.put("memberUnion", members(user));
        return info;
    }

    private static JSONArray members(JSONObject user) {
        JSONArray members = user.getJSONArray("memberUnion");
        return members == null ? new JSONArray() : members;
    }

    static synchronized JSONObject map(TribeServer server, String key) {
        JSONObject map = server.data().getJSONObject(key);
        if (map == null) {
            map = new JSONObject(new java.util.concurrent.ConcurrentHashMap<String, Object>());
            server.data().put(key, map);
        }
        return map;
    }

    static synchronized JSONArray array(TribeServer server, String key) {
        JSONArray array = server.data().getJSONArray(key);
        if (array == null) {
            array = new JSONArray();
            server.data().put(key, array);
        }
        return array;
    }
}
