/*
 * Sends protobuf messages over the WebSocket that WsConnectManager hands over, and routes incoming
 * frames to listeners. Outgoing messages are encoded through their static ADAPTER by reflection,
 * wrapped in a BaseProto with ver 1, the op and a fresh seq from SeqManager, and sent as one
 * binary frame. dispatchMessage decodes each received BaseProto, calls the listener registered for
 * its op, which stays registered, and the listener waiting on its seq, which is removed once
 * called. Each listener's payload type is recovered by reflection from the generic interface its
 * class declares.
 */
package com.evmeto.sdk.ws;

import android.util.Log;

import com.evmeto.sdk.net.exceptions.RequestException;
import com.squareup.wire.Message;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.WebSocket;

import okio.ByteString;

/**
 * Ws消息的管理器
 */
public class WsMessageManager {
    private static WsMessageManager instance;
    private WsMessageManager () {}

    /**
     * requestListeners is keyed by op and keeps its entries; pushListeners is keyed by seq and
     * each entry is used once. Both are concurrent maps because OkHttp callbacks read them off the
     * caller's thread.
     */
    private Map<Integer, OnMessageListener> requestListeners = new ConcurrentHashMap<>();
    private Map<Integer, OnMessageListener> pushListeners = new ConcurrentHashMap<>();

    private WebSocket webSocket;

    public static WsMessageManager getInstance(){
        if (instance == null){
            synchronized(WsMessageManager.class){
                if (instance == null){
                    instance = new WsMessageManager();
                }
            }
        }
        return instance;
    }

    /**
     * 按 op 注册监听
     * @param op
     * @param listener
     * @param <T>
     */
    public <T extends Message> void registerListener(int op, OnMessageListener<T> listener) {
        // Registering again for the same op replaces the earlier listener.
        requestListeners.put(op, listener);
    }

    /**
     *  携带监听发消息
     * @param op
     * @param message
     * @param listener
     * @param <T>
     */
    public <T extends Message> void sendWithListener(int op, T message, OnMessageListener<T> listener) {
        //发送seq号
        final int seq = SeqManager.sequence.incrementAndGet();
        //将监听放入 push 列表
        pushListeners.put(seq, listener);

        //发包
        sendPacket(op, seq, message, new onRequestCallback() {
            // Nothing happens on success; the listener waits in pushListeners until a frame with
            // the same seq arrives.
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(RequestException e) {
                // A failed send reaches the listener as null, as OnMessageListener specifies. The
                // seq entry is dropped from pushListeners.
                pushListeners.remove(seq);
                if(listener != null){
                    listener.onMessage(null);
                }
            }
        });
    }

    /**
     * 发消息
     * @param op
     * @param message
     * @param <T>
     */
    public <T extends Message> void sendMessage(int op, T message) {
        // Without a callback, a failed send goes unreported.
        sendMessage(op, message, null);
    }

    public <T extends Message> void sendMessage(int op, T message, onRequestCallback callback) {
        //发送seq号
        final int seq = SeqManager.sequence.incrementAndGet();

        // A seq is consumed even when no listener waits on it, so seq values stay distinct across
        // both send paths.
        sendPacket(op, seq, message, callback);
    }

    private <T extends Message> void sendPacket(int op, int seq, T message, onRequestCallback callback) {
        try {
            // getDeclaredField finds ADAPTER only when the message's own class declares it, as
            // Wire-generated classes do; adapter.get(null) reads the static value.
            Field adapter = message.getClass().getDeclaredField("ADAPTER");
            Class<?> adapterClazz = adapter.getType();
            // encode(Object) matches ProtoAdapter.encode(E) after erasure and returns the payload
            // as byte[].
            Method encode = adapterClazz.getMethod("encode", Object.class);
            //编码为body
            ByteString body = ByteString.of((byte[]) encode.invoke(adapter.get(null), message));
            // For op 5 and seq 3 this builds BaseProto{ver=1, op=5, seq=3, body=payload bytes}.
            BaseProto baseProto = new BaseProto.Builder()
                    .setVer(1)
                    .setOp(op)
                    .setSeq(seq)
                    .setBody(body)
                    .buildProto();
            //编码为二进制数据
            byte[] encode1 = baseProto.encode();
            // OkHttp returns false when it will not queue the frame, for example when the socket
            // is closing or closed.
            boolean send = webSocket.send(ByteString.of(encode1));
            if(callback != null){
                if(send){
                    callback.onSuccess();
                }else {
                    callback.onFailure(new RequestException("sendMessage Failed"));
                }
            }
        } catch (Exception e) {
            // Any exception while reflecting, encoding or sending reaches the callback as
            // onFailure carrying its message.
            if(callback != null) {
                callback.onFailure(new RequestException(e.getMessage()));
            }
        }
    }

    /**
     * 收到包后分发
     * @param bytes
     */
    void dispatchMessage(ByteString bytes) {
        try {
            // Malformed bytes throw IOException, which is printed below; no listener is called for
            // that frame.
            BaseProto baseProto = BaseProto.ADAPTER.decode(bytes);
            int op = baseProto.op;
            int seq = baseProto.seq;
            ByteString body = baseProto.body;
            for (Integer integer : requestListeners.keySet()) {
                // integer == op unboxes the key, so values are compared, not Integer identity.
                if(integer == op){
                    OnMessageListener listener = requestListeners.get(integer);
                    if(listener != null){
                        // decodeMessage can return null, which the listener receives just as it
                        // would a failed request.
                        listener.onMessage(decodeMessage(listener, body));
                    }
                }
            }
            for (Integer integer : pushListeners.keySet()) {
                if(integer == seq){
                    // remove makes the seq listener one-shot; a later frame with the same seq
                    // finds nothing.
                    OnMessageListener listener = pushListeners.remove(integer);
                    if(listener != null){
                        listener.onMessage(decodeMessage(listener, body));
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 设置设置 webSocket
     * @param webSocket
     */
    void setWebSocket(WebSocket webSocket) {
        this.webSocket = webSocket;
    }

    /**
     * 解码消息
     * @param listener
     * @param body
     * @param <T>
     * @return
     */
    private <T extends Message> T decodeMessage(OnMessageListener listener, ByteString body) {

        long currentTimeMillis = System.currentTimeMillis();

        // getGenericInterfaces lists only interfaces the listener's own class declares, so a type
        // is found only when that class names OnMessageListener with a concrete argument, as an
        // anonymous class does; otherwise the result is null.
        Type[] genericInterfaces = listener.getClass().getGenericInterfaces();
        T result = null;
        for (Type type : genericInterfaces) {
            String typeName = type.toString();
            if (!typeName.startsWith(OnMessageListener.class.getName())) {
                continue;
            }

            Type[] actualTypeArguments;
            String realTypeName;
            if (type instanceof ParameterizedType) {
            } else {
                continue;
            }
            actualTypeArguments = ((ParameterizedType) type).getActualTypeArguments();
            realTypeName = actualTypeArguments[0].toString();
            // Class.toString prefixes "class ", so cutting six characters turns "class
            // com.foo.Bar" into the name Class.forName expects.
            realTypeName = realTypeName.substring(6);


            try {
                Class<?> aClass = Class.forName(realTypeName);
                // getField needs a public static ADAPTER; the argument passed to get is ignored
                // for a static field.
                Field adapter = aClass.getField("ADAPTER");
                Class<?> adapterClass = adapter.getType();
                Method decode = adapterClass.getMethod("decode", ByteString.class);
                Object decoded = decode.invoke(adapter.get(aClass), body);

                if (!(decoded instanceof Message)) {
                    Log.d("jdoe","0 == " + (System.currentTimeMillis() - currentTimeMillis));
                    continue;
                }

                result = (T) decoded;
                break;
            } catch (NoSuchFieldException e) {
                // Each reflection failure is logged with its own numeric tag and the milliseconds
                // since entry, then the loop moves to the next interface.
                Log.d("jdoe","1 == " + (System.currentTimeMillis() - currentTimeMillis));
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                Log.d("jdoe","2 == " + (System.currentTimeMillis() - currentTimeMillis));
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                Log.d("jdoe","3 == " + (System.currentTimeMillis() - currentTimeMillis));
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                Log.d("jdoe","4 == " + (System.currentTimeMillis() - currentTimeMillis));
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                Log.d("jdoe","5 == " + (System.currentTimeMillis() - currentTimeMillis));
                e.printStackTrace();
            }
        }
        return result;

    }
    private boolean compareListeners(OnMessageListener listener, OnMessageListener other) {
        return false;
    }
}
