package com.evmeto.init.api.config;

import com.dranorex.appinit.ABTestConfigInit;
import com.evmeto.init.api.cache.ConfigCache;
import com.evmeto.init.common.IConfig;
import com.evmeto.init.common.InitLogger;
import com.evmeto.init.common.config.ConfigInitItem;
import com.evmeto.init.common.config.LoadCacheCallback;
import com.evmeto.init.common.config.NetConfig;
import com.evmeto.init.common.config.SaveDataCallback;
import com.evmeto.init.common.utils.DataTransformUtil;
import com.evmeto.init.common.utils.InitCommonUtils;
import com.evmeto.module.h5.config.H5DomainWhiteListConfigInit;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the registered config inits stage by stage. Each config gets this task as its IConfig: the
 * network setup for its requests and the local store (ConfigCache) of its data, keyed by the
 * config's key.
 */
public class ConfigInitTask implements IConfig {

    /**
     * Stages of the start, in the order ConfigInitManager reaches them.
     */
    public static final int PROCESSSTAGE_AFTER_TIME_SYNC = 1;
    public static final int PROCESSSTAGE_AFTER_TOKEN_CHECK = 2;
    public static final int PROCESSSTAGE_AFTER_MAINACT = 3;

    private static final String DATA_PREFIX = "data_";
    private static final String KEY_PREFIX = "key_";

    /**
     * Interceptor and Retrofit factories for the remote config requests.
     */
    private final NetConfig netConfig;

    /**
     * Request timeout in milliseconds; 0 until setTimeout is called.
     */
    private int timeout;

    private final ConfigCache cache = new ConfigCache();

    private final Map<Integer, List<ConfigInitItem>> itemsByStage = new HashMap<>();

    public ConfigInitTask(NetConfig netConfig) {
        this.netConfig = netConfig;
        List<ConfigInitItem> items = new ArrayList<>();
        initItems(items);
        StringBuilder order = new StringBuilder();
        for (ConfigInitItem item : InitCommonUtils.printConfigInitOrder(items, order)) {
            if (!itemsByStage.containsKey(item.processStage)) {
                itemsByStage.put(item.processStage, new ArrayList<ConfigInitItem>());
            }
            itemsByStage.get(item.processStage).add(item);
        }
        InitLogger.debug(order.toString());
    }

    /**
     * @param timeout milliseconds, e.g. 10000 for ten seconds
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Runs the configs of one stage once, by priority: each is set up from its item, takes its
     * local data and is started. A stage already run does nothing.
     */
    public void process(int processStage) {
        List<ConfigInitItem> items;
        synchronized (itemsByStage) {
            items = itemsByStage.remove(processStage);
        }
        if (items == null) {
            return;
        }
        for (ConfigInitItem item : items) {
            try {
                String cacheData = String.valueOf(item.cacheData);
                item.configInit.setConfig(this)
                        .setCacheKey(item.key)
                        .setSaveCache(cacheData)
                        .setLocalCache(cacheData)
                        .setPriority(item.priority);
                item.configInit.loadLocalData();
                item.configInit.init();
                item.configInit.start();
                InitLogger.info(item.description + " 完成");
            } catch (Exception e) {
                InitLogger.info(item.description + " 初始化错误 " + e.getMessage());
            }
        }
    }

    private void initItems(List<ConfigInitItem> items) {
        items.add(new ConfigInitItem(new H5DomainWhiteListConfigInit(), "H5DomainWhiteListConfigInit", 110, "H5域名白名单", "false", "h5_domain_list", "false", "false", "false", PROCESSSTAGE_AFTER_TIME_SYNC));
        items.add(new ConfigInitItem(new ABTestConfigInit(), "ABTestConfigInit", 100, "ABTest配置初始化", "false", "abtestconfig", "false", "false", "false", PROCESSSTAGE_AFTER_TOKEN_CHECK));
    }

    @Override
    public NetConfig getNetConfig() {
        return netConfig;
    }

    @Override
    public String getConfigValue(String key) {
        return cache.get(DATA_PREFIX + key);
    }

    @Override
    public void putConfigValue(String key, String value) {
        cache.put(DATA_PREFIX + key, value);
    }

    @Override
    public void saveData(String k, String v, SaveDataCallback callback) {
        if (cache.put(DATA_PREFIX + k, v)) {
            callback.onSuccess();
        } else {
            callback.onError("save " + k + " failed");
        }
    }

    @Override
    public String getCacheValue(String key) {
        return cache.get(KEY_PREFIX + key);
    }

    @Override
    public void putCacheValue(String key, String value) {
        cache.put(KEY_PREFIX + key, value);
    }

    @Override
    public <T> void loadCache(String key, LoadCacheCallback<T> callback, Type type) {
        T data = (T) DataTransformUtil.parseData(getConfigValue(key), type);
        if (data == null) {
            callback.onError("no cache for " + key);
        } else {
            callback.onSuccess(data);
        }
    }
}
