/*
 * Settings handed to the loader backend, built through Builder: a request priority, a load
 * observer and the OkHttpClient used for network fetches.
 */
package com.evmeto.lib.image;

import com.evmeto.lib.image.monitor.ILoadObserver;
import com.evmeto.lib.image.monitor.LogObserver;

import okhttp3.OkHttpClient;

/**
 * <p>
 * 图片加载配置,主要配置优先级,加载观察者和OkHttpClient
 * </p>
 *
 */
public class ImageConfig {

    // 图片请求级别
    private int priority;

    /**
     * Always a LogObserver wrapping the Builder's ImageLog, which is null if setLog was never
     * called.
     */
    private ILoadObserver observer;

    private OkHttpClient okHttpClient;

    private ImageConfig(Builder builder, ILoadObserver observer) {
        this.priority = builder.priority;
        // A null client falls back to a default-built OkHttpClient, so getOkHttpClient never
        // returns null.
        this.okHttpClient = builder.okHttpClient == null ? new OkHttpClient.Builder().build() : builder.okHttpClient;
        this.observer = observer;
    }

    /**
     * 获取级别
     */
    public int getPriority() {
        return priority;
    }


    /**
     * 获取图片加载观察者回调
     */
    public ILoadObserver getObserver() {
        return observer;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }


    /**
     * ImageConfig 构建器
     */
    public static final class Builder {
        // 图片请求级别
        private int priority = -1;

        private ImageLog log;

        private OkHttpClient okHttpClient;

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setLog(ImageLog imageLog) {
            this.log = imageLog;
            return this;
        }

        public Builder setOkHttpClient(OkHttpClient okHttpClient) {
            this.okHttpClient = okHttpClient;
            return this;
        }

        public ImageConfig build() {
            // Each build makes a new observer, so configs built from one Builder do not share one.
            ILoadObserver observer = new LogObserver(log);
            return new ImageConfig(this, observer);
        }
    }

}
