// Stands in for the Tencent IM SDK (com.tencent.imsdk 4.x, not served): a small working
// replacement that delivers messages between users through the server replacement (ImEndpoints).
package com.tencent.imsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.waiji.tribe.server.TribeServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The IM session. Requests run in order on one background thread and answer on the main thread.
 * While a user is logged in, a background poll asks the server for messages sent to them and
 * hands them to the message listeners.
 */
public class TIMManager {

    private static final TIMManager instance = new TIMManager();
    /** How often the poll asks for new messages. */
    static final long POLL_MILLIS = 300;

    private final ExecutorService requests = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "tim-requests");
        t.setDaemon(true);
        return t;
    });
    private final List<TIMMessageListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private TIMSdkConfig config;
    private volatile String loginUser;
    private volatile String session;
    private Thread poller;

    public static TIMManager getInstance() {
        return instance;
    }

    /**
     * Keeps only the config, whose sdkAppId login sends, and always answers true; the context is
     * not used, whereas the Tencent SDK's init sets the SDK up with it and can answer false.
     */
    public boolean init(Context context, TIMSdkConfig config) {
        this.config = config;
        return true;
    }

    public void login(final String identifier, final String userSig, final TIMCallBack callBack) {
        JSONObject form = new JSONObject();
        form.put("identifier", identifier);
        form.put("userSig", userSig);
        form.put("sdkAppId", config == null ? 0 : config.getSdkAppId());
        call("POST", "/im/login", form, new TIMValueCallBack<Object>() {
            @Override
            public void onError(int code, String desc) {
                callBack.onError(code, desc);
            }

            @Override
            public void onSuccess(Object data) {
                JSONObject reply = (JSONObject) data;
                stopPoll();
                loginUser = identifier;
                session = reply.getString("session");
                startPoll(session, reply.getLongValue("seq"));
                callBack.onSuccess();
            }
        });
    }

    /** A call's reply told to a callback that takes no value. */
    static TIMValueCallBack<Object> done(final TIMCallBack callBack) {
        return new TIMValueCallBack<Object>() {
            @Override
            public void onError(int code, String desc) {
                callBack.onError(code, desc);
            }

            @Override
            public void onSuccess(Object o) {
                callBack.onSuccess();
            }
        };
    }

    public void logout(final TIMCallBack callBack) {
        call("POST", "/im/logout", new JSONObject(), done(callBack));
        stopPoll();
        loginUser = null;
    }

    /** The identifier of the logged-in user, or null. */
    public String getLoginUser() {
        return loginUser;
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(type, peer);
    }

    public void addMessageListener(TIMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(TIMMessageListener listener) {
        listeners.remove(listener);
    }

    void post(Runnable runnable) {
        main.post(runnable);
    }

    /** Hands messages to the message listeners, on the main thread. */
    void deliver(final List<TIMMessage> messages) {
        if (!messages.isEmpty()) {
            post(() -> {
                for (TIMMessageListener listener : listeners) {
                    listener.onNewMessages(messages);
                }
            });
        }
    }

    /** One request of the session, answered on the main thread with the reply's data. */
    void call(final String method, final String path, final JSONObject params, final TIMValueCallBack<Object> callBack) {
        final String token = session;
        requests.execute(() -> {
            try {
                final Object data = request(method, path, params, token);
                post(() -> callBack.onSuccess(data));
            } catch (ImError e) {
                post(() -> callBack.onError(e.code, e.getMessage()));
            }
        });
    }

    /**
     * New messages reach the listeners through this thread, which asks /im/sync every POLL_MILLIS
     * from the seq that login's reply gave, until the session changes. In the Tencent SDK, the
     * server pushes them over the SDK's own standing connection instead.
     */
    private synchronized void startPoll(final String token, final long fromSeq) {
        poller = new Thread(() -> {
            long seq = fromSeq;
            while (token.equals(session)) {
                try {
                    JSONObject query = new JSONObject();
                    query.put("since", seq);
                    JSONArray news = (JSONArray) request("GET", "/im/sync", query, token);
                    if (!news.isEmpty() && token.equals(session)) {
                        final List<TIMMessage> messages = new ArrayList<>();
                        for (Object o : news) {
                            messages.add(TIMMessage.fromJson((JSONObject) o, loginUser));
                            seq = Math.max(seq, ((JSONObject) o).getLongValue("seq"));
                        }
                        deliver(messages);
                    }
                    Thread.sleep(POLL_MILLIS);
                } catch (ImError e) {
                    if (e.code == ERR_NOT_LOGGED_IN) {
                        return;
                    }
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "tim-poll");
        poller.setDaemon(true);
        poller.start();
    }

    private synchronized void stopPoll() {
        session = null;
        if (poller != null) {
            poller.interrupt();
            poller = null;
        }
    }

    static final int ERR_NETWORK = 6012;
    static final int ERR_NOT_LOGGED_IN = 6014;
    static final int ERR_NO_PROFILE = 6017;

    private static Object request(String method, String path, JSONObject params, String token) throws ImError {
        try {
            StringBuilder encoded = new StringBuilder();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (encoded.length() > 0) {
                    encoded.append('&');
                }
                encoded.append(entry.getKey()).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            boolean json = "/im/send".equals(path);
            String address = TribeServer.start().url() + path + ("GET".equals(method) ? "?" + encoded : "");
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod(method);
            if (token != null) {
                connection.setRequestProperty("im-session", token);
            }
            if (!"GET".equals(method)) {
                byte[] body = (json ? params.toJSONString() : encoded.toString()).getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", json ? "application/json; charset=utf-8"
                        : "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            if (connection.getResponseCode() != 200) {
                throw new ImError(ERR_NETWORK, "HTTP " + connection.getResponseCode());
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
            }
            JSONObject reply = JSON.parseObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            if (reply.getIntValue("error") != 0) {
                throw new ImError(reply.getIntValue("error"), reply.getString("msg"));
            }
            return reply.get("data");
        } catch (java.io.IOException e) {
            throw new ImError(ERR_NETWORK, String.valueOf(e.getMessage()));
        }
    }

    private static final class ImError extends Exception {
        final int code;

        ImError(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
