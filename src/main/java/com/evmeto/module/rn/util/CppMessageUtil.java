/*
 * Turns a map, a JSONObject or a JSONArray into flat strings. Object entries become key@=value
 * pairs joined by "/", and array elements are gathered into a list printed in List.toString form.
 * In both, floating JSON numbers are written through getDouble and other numbers through getLong.
 * An error while reading is logged, and whatever was built so far is returned.
 */
package com.evmeto.module.rn.util;

import com.orhanobut.logger.MasterLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CppMessageUtil {

    /**
     * Builds a "/"-separated string with one slot per entry; entry contents are not written.
     */
    public static String joinMapKeys(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        int idx = 0;

        // Only the separators are produced: n entries give n-1 slashes, so three entries yield
        // "//" and an empty map yields "".
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (idx > 0) {
                sb.append("/");
            }
            idx++;
        }

        return sb.toString();
    }

    public static String jsonObjectToString(JSONObject jsonObject) {

        // A null object gives an empty string rather than an exception.
        if (jsonObject == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        int idx = 0;

        try {
            Iterator<String> keys = jsonObject.keys();

            while (keys.hasNext()) {

                // The slash and idx++ come before the value's type is checked, so a nested object
                // or array value adds a separator but no pair. For example, {a:1, b:{}, c:true}
                // gives "a@=1//c@=true", in keys() order.
                if (idx > 0) {
                    sb.append("/");
                }

                idx++;

                String key = keys.next();
                Object object = jsonObject.get(key);

                if (object instanceof Float || object instanceof Double) {
                    sb.append(key).append("@=").append(jsonObject.getDouble(key));

                } else if (object instanceof Number) {
                    // Non-floating numbers go through getLong, so they come out as whole numbers.
                    sb.append(key).append("@=").append(jsonObject.getLong(key));

                } else if (object == JSONObject.NULL) {
                    // JSON null is written as the key with an empty value, e.g. "k@=".
                    sb.append(key).append("@=").append("");

                } else if (object instanceof Boolean) {
                    sb.append(key).append("@=").append(((Boolean) object));
                } else if (object instanceof String) {
                    sb.append(key).append("@=").append((String) object);
                }
            }
        } catch (Exception e) {
            // A failing get ends the loop early, but the pairs already appended are kept.
            MasterLog.d("ReactNative-Debug", e.getMessage(), e);
        }

        return sb.toString();
    }

    public static String jsonArrayToString(JSONArray jsonArray) {

        List<String> tempList = new ArrayList<>();

        // A null array returns "[]", the same text as an empty one.
        if (jsonArray == null) {
            return tempList.toString();

        }

        try {

            for (int index = 0; index < jsonArray.length(); index++) {

                Object object = jsonArray.get(index);

                // [1, "x", null, 2.5, {}] becomes "[1, x, 2.5]": nulls are skipped by continue,
                // and nested objects or arrays match no branch.
                if (object instanceof Float || object instanceof Double) {
                    tempList.add(String.valueOf(jsonArray.getDouble(index)));

                } else if (object instanceof Number) {
                    tempList.add(String.valueOf(jsonArray.getLong(index)));

                } else if (object == JSONObject.NULL) {
                    continue;

                } else if (object instanceof Boolean) {
                    tempList.add(String.valueOf(((Boolean) object)));

                } else if (object instanceof String) {
                    tempList.add((String) object);

                }

            }
        } catch (Exception e) {
            MasterLog.d("ReactNative-Debug", e.getMessage(), e);
        }

        return tempList.toString();
    }

}
