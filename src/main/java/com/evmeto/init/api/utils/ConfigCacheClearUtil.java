/*
 * Calls clear on a fresh ConfigCache instance and keeps no state here.
 */
package com.evmeto.init.api.utils;

import com.evmeto.init.api.cache.ConfigCache;

/**
 * 配置项缓存清理工具类
 */
public class ConfigCacheClearUtil {
    public static void clearCache() {
        new ConfigCache().clear();
    }
}
