/*
 * Feeds API responses into the registered NewStartConfig models. The constructor fills
 * pendingConfigs and groups them by apiKey. applyConfig finds the models for one API and parses
 * the response once. applyConfigLevel then walks each model's keys array, one level per call,
 * reading keys[i] from the current object and parsing that value as the next object. At the last
 * key the raw string goes to the model's parse and onConfigLoaded; a missing object at any level
 * goes to onInitFailed instead.
 */
package com.evmeto.init.api.configp;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.evmeto.init.common.configp.NewStartConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConfigInitPTask {

    private List<NewStartConfig> pendingConfigs = new ArrayList<>();

    /**
     * Filled by buildKeyMap. It stays null when no configs were pending, and then applyConfig does
     * nothing.
     */
    private HashMap<String, List<NewStartConfig>> configsByKey;

    public ConfigInitPTask() {
        // Must run before buildKeyMap, which reads pendingConfigs.
        initDefaults();
        buildKeyMap();
    }

    public void applyConfig(String apiDetail, String result) {
        if (configsByKey == null ||
                TextUtils.isEmpty(apiDetail) ||
                TextUtils.isEmpty(result)) {
            return;
        }
        List<NewStartConfig> configs = configsByKey.get(apiDetail);
        if (configs == null || configs.isEmpty()) {
            return;
        }

        JSONObject firstJsonObject = null;
        try {
            // A result that isn't a JSON object leaves this null, so each model reports
            // onInitFailed at level 0.
            firstJsonObject = JSONObject.parseObject(result);
        } catch (Exception ignored) {
        }
        // Shared by all models in this call, so models with the same key prefix reuse one parsed
        // object.
        HashMap<String, JSONObject> jsonObjectCache = new HashMap<>();

        for (NewStartConfig model : configs) {
            if (model.keys == null || model.keys.length == 0) {
                continue;
            }
            applyConfigLevel(model, firstJsonObject, 0, jsonObjectCache);
        }
    }

    /**
     * @param model NewStartConfig
     * @param jsonObject JSONObject
     * @param position NewStartConfig keys 参数 从0开始的位置
     * @param jsonObjectCache  cache json object
     */
    private void applyConfigLevel(NewStartConfig model, JSONObject jsonObject, int position, HashMap<String, JSONObject> jsonObjectCache) {
        if (jsonObject == null) {
            model.onInitFailed(model.getClass().getName() +
                    "init failed, level " + position +
                    " jsonObject is null");
            return;
        }
        String[] keys = model.keys;
        // An absent key gives a null s, which leaves nextJsonObject null, so the next level
        // reports failure.
        String s = jsonObject.getString(keys[position]);
        if (keys.length - 1 > position) {
            StringBuilder keysBuilder = new StringBuilder();
            // Joins keys 0..position with '#'; for example, keys {a,b,c} at position 1 give "a#b".
            for (int i = 0; i <= position; i++) {
                keysBuilder.append(keys[i]);
                if (i != position) {
                    keysBuilder.append("#");
                }
            }
            String cacheKey = keysBuilder.toString();
            JSONObject nextJsonObject = jsonObjectCache.get(cacheKey);
            if (nextJsonObject == null) {
                try {
                    nextJsonObject = JSONObject.parseObject(s);
                } catch (Exception ignored) {

                }
                // Failed parses are not cached, so another model with the same prefix tries again.
                if (nextJsonObject != null) {
                    jsonObjectCache.put(cacheKey, nextJsonObject);
                }
            }
            applyConfigLevel(model, nextJsonObject, position + 1, jsonObjectCache);
        } else {
            try {
                // Exceptions from parse or onConfigLoaded are printed and dropped, so the
                // remaining models still run.
                model.onConfigLoaded(model.parse(s));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void buildKeyMap() {
        if (pendingConfigs == null || pendingConfigs.isEmpty()) {
            return;
        }
        configsByKey = new HashMap<>();
        for (NewStartConfig model : pendingConfigs) {
            List<NewStartConfig> list = configsByKey.get(model.apiKey);
            if (list == null) {
                list = new ArrayList<>();
            }
            list.add(model);
            // Models that share an apiKey keep their registration order, which is the order
            // applyConfig applies them in.
            configsByKey.put(model.apiKey, list);
        }
    }

    private void initDefaults() {
    }
}
