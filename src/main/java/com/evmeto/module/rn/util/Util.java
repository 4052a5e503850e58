/*
 * Small helpers for log display: they name an android.util.Log priority, format a millisecond
 * timestamp as HH:mm:ss, and re-indent JSON text.
 */
package com.evmeto.module.rn.util;

import android.util.Log;

import com.orhanobut.logger.MasterLog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class Util {

    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    public static String priorityToString(int priority) {
        String priorityString;

        switch (priority) {
            case Log.VERBOSE:
                priorityString = "VERBOSE";
                break;
            case Log.DEBUG:
                priorityString = "DEBUG";
                break;
            case Log.INFO:
                priorityString = "INFO";
                break;
            case Log.WARN:
                priorityString = "WARN";
                break;
            case Log.ERROR:
                priorityString = "ERROR";
                break;
            // Levels outside VERBOSE to ERROR, such as Log.ASSERT, map to UNKNOWN.
            default:
                priorityString = "UNKNOWN";
        }

        return priorityString;
    }

    public static String formatTime(long timeInMillis) {
        // SimpleDateFormat is not thread-safe, so every use of the one shared instance is
        // serialized on the class lock.
        synchronized (Util.class) {
            return timeFormat.format(new Date(timeInMillis));
        }
    }

    public static String prettyJson(String jsonStr) {
        try {
            // Text starting with "[" is parsed as an array and anything else as an object,
            // indented two spaces. Leading whitespace before "[" sends the text down the object
            // path.
            if (jsonStr.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(jsonStr);
                return jsonArray.toString(2);
            } else {
                JSONObject jsonObject = new JSONObject(jsonStr);
                return jsonObject.toString(2);
            }
        } catch (Exception e) {
            MasterLog.a("ReactNative-Debug", e);
        }
        return jsonStr;
    }

}
