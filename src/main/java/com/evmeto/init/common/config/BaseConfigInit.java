/*
 * Keeps one parsed value of type T in memory for a config loader and hands it to registered
 * callbacks; subclasses fetch data in requestData and receive each parsed model in onDataReady.
 * Data comes in through loadLocalData, which reads stored JSON and parses it with the type from
 * getDataType, or through updateData after a request; notifyCallbacks then gives each queued
 * callback cachedValue or onFail and empties the queue. addCallback queues callbacks until
 * dataReady is set or while requesting is set, and after that, with nothing in memory, starts
 * requestData at most maxRetry times until resetRetryCount. Every read and write goes through the
 * IConfig from setConfig under cacheKey; without them reads give null and writes are skipped.
 */
package com.evmeto.init.common.config;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.evmeto.init.common.IConfig;
import com.evmeto.init.common.InitLogger;
import com.evmeto.init.common.utils.DataTransformUtil;
import com.evmeto.init.common.utils.TextUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 描述：配置接口初始化基类
 */
public abstract class BaseConfigInit<T> implements IConfigInitTypeCheck {
    /**
     * 是否已进入可回调状态
     */
    protected AtomicBoolean dataReady = new AtomicBoolean(false);
    /**
     * 内存中的数据
     */
    protected T cachedValue;
    /**
     * Source of every read and write below; while it is null, read helpers return null, write
     * helpers do nothing and loadCache reports "params error".
     */
    protected IConfig config;
    /**
     * Created on the first addCallback and emptied after each flush in notifyCallbacks.
     */
    private List<ConfigCallback<T>> pendingCallbacks;
    /**
     * 请求重试的次数
     */
    private int maxRetry = 1;
    /**
     * Requests started by addCallback or getCachedValue since the last resetRetryCount; with
     * maxRetry 1, the first miss raises it to 1 and requests, and the next miss fails at once.
     */
    private int retryCount;
    /**
     * Only read here: while it is true, addCallback queues callbacks instead of starting another
     * request.
     */
    protected AtomicBoolean requesting = new AtomicBoolean(false);
    protected boolean started;
    public String cacheName;
    /**
     * 接口数据存放的key
     */
    public String cacheKey;
    /**
     * 是否保存数据
     */
    public boolean saveCache;
    public boolean encrypted;
    /**
     * 从本地获取数据
     */
    public boolean localCache;
    /**
     * 优先级
     */
    public int priority;

    /**
     * With nothing in memory, every queued callback receives onFail here.
     */
    public void start() {
        started = true;
        notifyCallbacks(false);
    }

    public BaseConfigInit setConfig(IConfig config){
        this.config = config;
        return this;
    }

    public BaseConfigInit setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return this;
    }

    public BaseConfigInit setCacheName(String cacheName) {
        this.cacheName = cacheName;
        return this;
    }

    /**
     * Boolean.valueOf gives true only for "true" in any letter case; null or any other text gives
     * false, and the same holds for the next two setters.
     */
    public BaseConfigInit setSaveCache(String saveCache) {
        this.saveCache = Boolean.valueOf(saveCache);
        return this;
    }

    public BaseConfigInit setEncrypted(String encrypted) {
        this.encrypted = Boolean.valueOf(encrypted);
        return this;
    }

    public BaseConfigInit setLocalCache(String localCache) {
        this.localCache = Boolean.valueOf(localCache);
        return this;
    }

    public BaseConfigInit setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    protected NetConfig getNetConfig() {
        if (config == null) {
            return null;
        }
        return config.getNetConfig();
    }

    /**
     * Reads the getCacheValue store, the one saveKey writes with putCacheValue, not the
     * getConfigValue store behind loadString.
     */
    public String readCache() {
        if (config == null || TextUtils.isEmpty(cacheKey)) {
            return null;
        }
        return config.getCacheValue(cacheKey);
    }

    /**
     * 将数据write
     *
     * @param data
     */
    private void persistData(String data, SaveDataCallback callback) {
        // An empty value or key skips the save, and the callback is then never called.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        if (TextUtils.isEmpty(cacheKey)) {
            return;
        }
        if (config != null) {
            config.saveData(cacheKey, data, callback);
        }
    }

    //以字符串形式写数据
    private void saveString(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        if (TextUtils.isEmpty(cacheKey)) {
            return;
        }
        if (config != null) {
            config.putConfigValue(cacheKey, data);
        }
    }

    //获取string类型的json数据
    protected String loadString() {
        // Read side of saveString: the same cacheKey, through getConfigValue and putConfigValue.
        return (TextUtils.isEmpty(cacheKey) || config == null) ? null : config.getConfigValue(cacheKey);
    }

    protected void loadCache(LoadCacheCallback<T> cacheCallback) {
        if (TextUtils.isEmpty(cacheKey) || config == null) {
            // A missing key or config is reported through onError instead of being dropped
            // silently.
            cacheCallback.onError("params error");
        } else {
            config.loadCache(cacheKey, cacheCallback, getDataType());
        }
    }

    protected void saveKey(String key) {
        if (TextUtils.isEmpty(cacheKey) || TextUtils.isEmpty(key)
                || config == null) return;
        config.putCacheValue(cacheKey, key);
    }

    /**
     * 保存并分发请求得到的数据
     *
     * @param rawData        原始返回数据
     * @return 数据是否有效
     */
    public final boolean updateData(String preprocessData, T data, String rawData) {
        // Only fails when both are null; a null data with non-null rawData still reaches
        // onDataReady as null.
        if (data == null && rawData == null) {
            return false;
        }

        // This method does not flush pending callbacks; that is left to notifyCallbacks.
        onDataReady(data);
        if (saveCache && !TextUtil.isEmpty(preprocessData)) {
            // A null rawData is replaced by fastjson's serialization of data; saveToLocal still
            // writes only when localCache is set, while saveKey stores preprocessData either way.
            saveToLocal(data, rawData == null ? JSON.toJSONString(data) : rawData);
            saveKey(preprocessData);
        }
        return true;
    }

    public void notifyCallbacks(boolean newData) {
        // Set before the early return, so later addCallback calls stop queuing even when nothing
        // is pending.
        dataReady.set(true);
        if (pendingCallbacks == null || pendingCallbacks.isEmpty()) return;
        if (cachedValue != null) {
            for (ConfigCallback<T> callback : pendingCallbacks) {
                callback.onSuccess(cachedValue);
            }
        } else {
            for (ConfigCallback<T> callback : pendingCallbacks) {
                callback.onFail();
            }
        }
        pendingCallbacks.clear();
    }

    /**
     * 加载本地数据
     *
     * @return 本地数据是否已解析成功，不使用本地数据时返回true
     */
    public final boolean loadLocalData() {
        // With localCache off, storage is never read: this returns true and flushes callbacks with
        // whatever is already in memory.
        if (!localCache) {
            //只是内存缓存
            notifyCallbacks(true);
            return true;
        }

        final long startTime = System.currentTimeMillis();
        String json = loadString();
        T data;
        // Missing or unparsable JSON returns false without setting dataReady, so callbacks stay
        // queued until another path calls notifyCallbacks.
        if (TextUtils.isEmpty(json)) {
            return false;
        } else {
            InitLogger.debug("getLocalData for key :" + cacheKey + ",length = " + json.length() + ", cost time:" + (System.currentTimeMillis() - startTime));
            data = (T) DataTransformUtil.parseData(json, getDataType());
            if (data == null) {
                return false;
            }

            onDataReady(data);
            //这个回调出去调用不同初始化任务的回调
            notifyCallbacks(true);
            return true;
        }
    }

    /**
     * 获取数据类型
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected Type getDataType() {
        // Reads the first type argument of the direct superclass, so a class declared as extends
        // BaseConfigInit<List<Foo>> yields List<Foo>; a deeper subclass whose parent is not
        // parameterized makes this cast throw ClassCastException.
        return ((ParameterizedType) getClass().getGenericSuperclass())
                .getActualTypeArguments()[0];
    }

    /**
     * 当注册接口回调:
     * 已有缓存立刻回调
     * 本地配置JSON数据完成，回调
     * 接口有返回并解析完成，回调
     */
    public final void addCallback(ConfigCallback<T> cb) {
        // A callback served here can also be queued below when data is not ready or a request is
        // running, so it may receive onSuccess twice.
        if (cachedValue != null) {
            cb.onSuccess(cachedValue);
        }
        if (pendingCallbacks == null) {
            pendingCallbacks = new ArrayList<>();
        }
        if (!dataReady.get()) {
            pendingCallbacks.add(cb);
        } else if (requesting.get()) {
            pendingCallbacks.add(cb);
        } else if (cachedValue == null) {
            // Once data is ready, no request is running and nothing is in memory, the callback is
            // not queued. It fails at once when retries are used up, or it starts a new request.
            if (retryCount >= maxRetry) {
                cb.onFail();
            } else {
                retryCount++;
                requestData(null);
            }
        }
    }

    //得到缓存内容
    public final T getCachedValue() {
        // When a request is started, this call still returns null, because value was fixed before
        // requestData ran.
        T value = null;

        if (cachedValue != null) {
            value = cachedValue;
        } else if (dataReady.get() && !requesting.get() && retryCount < maxRetry) {
            retryCount++;
            requestData(null);
        }

        return value;
    }

    public void setMaxRetry(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    /**
     * Allows addCallback and getCachedValue to start new requests again after maxRetry was
     * reached.
     */
    public void resetRetryCount() {
        this.retryCount = 0;
    }

    /**
     * 需要选择性初始化
     */
    public abstract void init();

    /**
     * 开始请求数据
     *
     * @param oldData
     */
    protected abstract void requestData(String oldData);

    /**
     * 保存原始数据到本地
     */
    public void saveToLocal(T data, String rawData) {
        // localCache both enables this write and lets loadLocalData read the string back later.
        if (!localCache) {
            return;
        }
        saveString(rawData);
    }

    /**
     * 保存数据
     */
    public void saveData(String key, SaveDataCallback callback) {
        // The key argument becomes the value stored under cacheKey through config.saveData.
        persistData(key, callback);
    }

    /**
     * 保存数据解析后的<T>model用
     *
     * @param data
     */
    public abstract void onDataReady(T data);
}
