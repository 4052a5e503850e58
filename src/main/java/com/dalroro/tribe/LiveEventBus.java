package com.dalroro.tribe;

import android.arch.lifecycle.MutableLiveData;

import com.dalroro.tribe.logger.DefaultLogger;
import com.dalroro.tribe.logger.LoggerManager;
import com.dalroro.tribe.utils.ThreadUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

/**
 * Message bus of named channels: each key has one channel, a LiveData that keeps the last value
 * posted to it and hands it to its observers on the main thread.
 */
public final class LiveEventBus {

    private static final Map<String, Channel<Object>> channels = new ConcurrentHashMap<>();
    private static final LoggerManager logger = new LoggerManager(new DefaultLogger());

    private LiveEventBus() {
    }

    /**
     * The channel of key, created on first use.
     */
    @SuppressWarnings("unchecked")
    public static <T> Channel<T> get(String key) {
        Channel<Object> channel = channels.get(key);
        if (channel == null) {
            channels.putIfAbsent(key, new Channel<>(key));
            channel = channels.get(key);
        }
        return (Channel<T>) channel;
    }

    public static final class Channel<T> extends MutableLiveData<T> {
        private final String key;

        Channel(String key) {
            this.key = key;
        }

        /**
         * Sets the value at once on the main thread; from another thread it is set on the main
         * thread later.
         */
        public void post(T value) {
            logger.log(Level.INFO, "post: " + key + " = " + value);
            if (ThreadUtils.isMainThread()) {
                setValue(value);
            } else {
                postValue(value);
            }
        }
    }
}
