// Replacement of the app's server, for runs and tests on this machine: a small in-memory HTTP
// server on 127.0.0.1 that answers the app's requests with the envelope its converter reads.
package com.waiji.tribe.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One server per class loader (in practice per JVM): {@link #start()} starts it on first call on
 * a free port and returns the running instance afterwards. Endpoints are added with
 * {@link #route}; each area registers its own in a class with a static register(TribeServer),
 * called from {@link #registerAreas}. Unknown method and path pairs answer HTTP 404.
 */
public final class TribeServer {

    /** Seed file of the server's data, relative to the project root. */
    static final String DATA_FILE = "stubs/server-data.json";

    /** Answers one request; an exception thrown here becomes an HTTP 500 with its message. */
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    private static TribeServer instance;

    private final HttpServer http;
    private final ExecutorService executor;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final JSONObject data;

    public static synchronized TribeServer start() {
        if (instance == null) {
            instance = new TribeServer();
        }
        return instance;
    }

    private TribeServer() {
        data = new JSONObject(Collections.synchronizedMap(new LinkedHashMap<String, Object>()));
        data.putAll(loadSeed());
        registerAreas(this);
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot open the server socket", e);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "tribe-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::dispatch);
        // The dispatcher thread inherits the daemon flag of the thread that starts the server, so
        // it is started from a daemon thread and never keeps the JVM alive.
        Thread starter = new Thread(http::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The one place where every area adds its endpoints. */
    private static void registerAreas(TribeServer server) {
        ToolEndpoints.register(server);
        TrackingEndpoints.register(server);
        ImageEndpoints.register(server);
        UserEndpoints.register(server);
        H5Endpoints.register(server);
        CommentEndpoints.register(server);
        ImEndpoints.register(server);
        FollowEndpoints.register(server);
        WsEndpoints.register(server);
        ApmEndpoints.register(server);
        BridgeEndpoints.register(server);
        LogEndpoints.register(server);
        RnEndpoints.register(server);
        PlayerEndpoints.register(server);
        GroupEndpoints.register(server);
        HomeEndpoints.register(server);
        ChatRoomEndpoints.register(server);
        DetailEndpoints.register(server);
        PublishEndpoints.register(server);
        UpOwnerEndpoints.register(server);
    }

    /** Base address, e.g. "http://127.0.0.1:45678", without a trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Stops the server; the next {@link #start()} starts a new one with fresh seed data. */
    public void stop() {
        synchronized (TribeServer.class) {
            http.stop(0);
            executor.shutdownNow();
            if (instance == this) {
                instance = null;
            }
        }
    }

    /**
     * Adds or replaces the handler of one method and path, e.g. ("GET", "/v2/tool/timeStamp"); a
     * path ending in "/*" takes every path under it that has no handler of its own.
     */
    public void route(String method, String path, Handler handler) {
        routes.put(method.toUpperCase() + " " + path, handler);
    }

    /** Puts the seed data back, as a fresh server would have it. */
    public void reset() {
        synchronized (data) {
            data.clear();
            data.putAll(loadSeed());
        }
    }

    /** The server's live data (thread-safe map), seeded from {@value #DATA_FILE}. */
    public JSONObject data() {
        return data;
    }

    /** The server's clock: local time plus data's "clockOffsetSeconds" (may be fractional). */
    public long clockMillis() {
        return System.currentTimeMillis() + Math.round(data.getDoubleValue("clockOffsetSeconds") * 1000);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod().toUpperCase();
        String path = exchange.getRequestURI().getPath();
        Handler handler = routes.get(method + " " + path);
        for (Map.Entry<String, Handler> route : routes.entrySet()) {
            String key = route.getKey();
            if (handler == null && key.endsWith("/*") && (method + " " + path).startsWith(key.substring(0, key.length() - 1))) {
                handler = route.getValue();
            }
        }
        int status = 200;
        String text;
        Reply reply = null;
        if (handler == null) {
            status = 404;
            text = "no endpoint for " + method + " " + path;
        } else {
            byte[] body = readAll(exchange.getRequestBody());
            try {
                reply = handler.handle(new Request(method, path, exchange.getRequestURI().getRawQuery(),
                        exchange.getRequestHeaders(), body));
                text = reply.body();
            } catch (Exception e) {
                status = 500;
                text = "handler failed: " + e;
            }
            if (reply != null && reply.location() != null) {
                status = 307;
                exchange.getResponseHeaders().set("Location", reply.location());
            }
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", status == 200
                ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        if (status == 200 && reply.bytes() != null) {
            bytes = reply.bytes();
            exchange.getResponseHeaders().set("Content-Type", reply.contentType());
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Reads the seed from the working directory (Maven runs with the project root as cwd), else
     * from the first parent of the class files' location that holds it.
     */
    private static JSONObject loadSeed() {
        File file = new File(DATA_FILE);
        if (!file.isFile()) {
            file = null;
            try {
                URL location = TribeServer.class.getProtectionDomain().getCodeSource().getLocation();
                for (File dir = new File(location.toURI()); dir != null && file == null; dir = dir.getParentFile()) {
                    File candidate = new File(dir, DATA_FILE);
                    file = candidate.isFile() ? candidate : null;
                }
            } catch (Exception ignored) {
                // No code source or not a file location: the seed counts as not found.
            }
        }
        if (file == null) {
            throw new IllegalStateException("server data file not found: " + DATA_FILE);
        }
        try {
            return JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }
}
