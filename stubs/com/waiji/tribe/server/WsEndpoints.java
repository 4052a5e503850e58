// Replacement of the app's server, for runs and tests on this machine: the long-connection
// (WebSocket) config and gateways.
package com.waiji.tribe.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Random;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.internal.ws.RealWebSocket;
import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ByteString;
import okio.Okio;

/**
 * GET /v1/ws/init answers data's "ws" (backoff, heartbeat, nodes). Each gateway path of data's
 * "wsGates" (path to up or down) is an HTTP route: an up gateway redirects the upgrade request to
 * the server's WebSocket listener (a second socket on 127.0.0.1, as the JDK server can't upgrade),
 * a down one answers an error, which the client takes as a failed connection. The listener appends
 * each connection's path to "wsConnections"; each binary frame it gets, a BaseProto envelope
 * (1 ver, 2 op, 3 seq, 4 body), is appended to "wsFrames" as {ver, op, seq, body (base64)} and
 * sent back as the reply to that op and seq; each text frame is appended to "wsTexts".
 */
public final class WsEndpoints {

    private static final String ACCEPT_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    private WsEndpoints() {
    }

    public static void register(final TribeServer server) {
        final ServerSocket listener;
        try {
            listener = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException("cannot open the WebSocket socket", e);
        }
        final String wsBase = "http://127.0.0.1:" + listener.getLocalPort();
        server.route("GET", "/v1/ws/init", request -> Reply.ok(server.data().getJSONObject("ws")));
        for (final String path : server.data().getJSONObject("wsGates").keySet()) {
            server.route("GET", path, request -> server.data().getJSONObject("wsGates").getBooleanValue(path)
                    ? Reply.redirect(wsBase + path) : Reply.error(503, "gateway down"));
        }
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    final Socket socket = listener.accept();
                    Thread connection = new Thread(() -> serve(server, socket), "tribe-ws");
                    connection.setDaemon(true);
                    connection.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "tribe-ws-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** The HTTP upgrade handshake, then frames until the client goes away. */
    private static void serve(final TribeServer server, final Socket socket) {
        try {
            BufferedSource source = Okio.buffer(Okio.source(socket));
            BufferedSink sink = Okio.buffer(Okio.sink(socket));
            String path = source.readUtf8LineStrict().split(" ")[1];
            String key = null;
            for (String line; !(line = source.readUtf8LineStrict()).isEmpty(); ) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Sec-WebSocket-Key")) {
                    key = line.substring(colon + 1).trim();
                }
            }
            if (key == null) {
                sink.writeUtf8("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\n\r\n").flush();
                socket.close();
                return;
            }
            sink.writeUtf8("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + ByteString.encodeUtf8(key + ACCEPT_GUID).sha1().base64()
                    + "\r\n\r\n").flush();
            JSONArray connections = server.data().getJSONArray("wsConnections");
            synchronized (connections) {
                connections.add(path);
            }
            Request request = new Request.Builder().url("http://127.0.0.1:" + socket.getLocalPort() + path).build();
            RealWebSocket webSocket = new RealWebSocket(request, new Frames(server), new Random(), 0);
            webSocket.initReaderAndWriter("tribe-ws " + path, new RealWebSocket.Streams(false, source, sink) {
                @Override
                public void close() throws IOException {
                    socket.close();
                }
            });
            webSocket.loopReader();
        } catch (Exception e) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // Already gone.
            }
        }
    }

    private static final class Frames extends WebSocketListener {
        private final TribeServer server;

        Frames(TribeServer server) {
            this.server = server;
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            JSONObject frame = new JSONObject();
            try {
                ProtoReader reader = new ProtoReader(new Buffer().write(bytes));
                long token = reader.beginMessage();
                for (int tag; (tag = reader.nextTag()) != -1; ) {
                    if (tag == 4) {
                        frame.put("body", ProtoAdapter.BYTES.decode(reader).base64());
                    } else if (tag <= 3) {
                        frame.put(tag == 1 ? "ver" : tag == 2 ? "op" : "seq", ProtoAdapter.INT32.decode(reader));
                    } else {
                        reader.skip();
                    }
                }
                reader.endMessageAndGetUnknownFields(token);
            } catch (IOException e) {
                webSocket.close(1002, "not a BaseProto frame");
                return;
            }
            JSONArray frames = server.data().getJSONArray("wsFrames");
            synchronized (frames) {
                frames.add(frame);
            }
            webSocket.send(bytes);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            JSONArray texts = server.data().getJSONArray("wsTexts");
            synchronized (texts) {
                texts.add(text);
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(code, reason);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            // The client went away; nothing to keep.
        }
    }
}
