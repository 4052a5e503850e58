/*
 * Two toJson overloads recurse into each other: a map converts key by key and an array index by
 * index, each switching on the bridge's value type so nested maps and arrays become nested
 * JSONObject and JSONArray. The whole tree is converted eagerly, and a JSONException from org.json
 * stops the conversion and reaches the caller.
 */
package com.evmeto.module.rn.utils;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * React Native maps and arrays as org.json objects, nested values included.
 */
public class JsonUtil {

    public static JSONObject toJson(ReadableMap map) throws JSONException {
        JSONObject json = new JSONObject();
        // Keys come from the map's own iterator, so the map must not change during the loop.
        ReadableMapKeySetIterator iterator = map.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            switch (map.getType(key)) {
                case Null:
                    // JSONObject.NULL keeps the key present; putting a Java null would remove it
                    // instead.
                    json.put(key, JSONObject.NULL);
                    break;
                case Boolean:
                    json.put(key, map.getBoolean(key));
                    break;
                case Number:
                    // Every number is read as a double, so a JS 3 is stored as the Double 3.0;
                    // org.json rejects NaN and infinite values with a JSONException.
                    json.put(key, map.getDouble(key));
                    break;
                case String:
                    json.put(key, map.getString(key));
                    break;
                case Map:
                    // Recursion depth follows the nesting depth of the input.
                    json.put(key, toJson(map.getMap(key)));
                    break;
                case Array:
                    json.put(key, toJson(map.getArray(key)));
                    break;
            }
        }
        return json;
    }

    public static JSONArray toJson(ReadableArray array) throws JSONException {
        JSONArray json = new JSONArray();
        // size() is read on each pass, so the bounds always follow the array as it is.
        for (int i = 0; i < array.size(); i++) {
            switch (array.getType(i)) {
                case Null:
                    // JSONObject.NULL holds the slot, so later indices keep their positions.
                    json.put(JSONObject.NULL);
                    break;
                case Boolean:
                    json.put(array.getBoolean(i));
                    break;
                case Number:
                    // As in the map case, whole numbers come back as Double and non-finite values
                    // throw.
                    json.put(array.getDouble(i));
                    break;
                case String:
                    json.put(array.getString(i));
                    break;
                case Map:
                    json.put(toJson(array.getMap(i)));
                    break;
                case Array:
                    // Nested arrays recurse, so [[1], [2, 3]] becomes a JSONArray of two
                    // JSONArrays.
                    json.put(toJson(array.getArray(i)));
                    break;
            }
        }
        return json;
    }
}
