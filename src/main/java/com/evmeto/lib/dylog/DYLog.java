package com.evmeto.lib.dylog;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * Local log store. Each record is appended as one JSON line
 * {"type", "time" (server seconds), "uuid", "data"} to files/dylog/dylog.log; before
 * {@link #init} records are dropped.
 */
public class DYLog {

    private static final String TAG = "DYLog";
    private static final String DIR_NAME = "dylog";
    private static final String CURRENT_NAME = "dylog.log";
    private static final String PREVIOUS_NAME = "dylog.previous.log";
    private static final String UPLOAD_DIR_NAME = "upload";
    /**
     * Past this size the current file becomes the previous one (replacing it), so the two files
     * together stay around twice this size.
     */
    private static final long MAX_FILE_SIZE = 1024 * 1024;

    private static File logDir;
    private static DYLogInitCallback initCallback;
    private static DefaultDYLogConfig logConfig;

    public static synchronized void init(Context context, DYLogInitCallback callback, DefaultDYLogConfig config) {
        // Only the files dir is kept: this runs from attachBaseContext, where the application
        // context is not available yet.
        logDir = new File(context.getFilesDir(), DIR_NAME);
        initCallback = callback;
        logConfig = config;
    }

    /**
     * The config given to init, or null before it.
     */
    public static synchronized DefaultDYLogConfig getConfig() {
        return logConfig;
    }

    /**
     * The callback given to init, or null before it.
     */
    public static synchronized DYLogInitCallback getInitCallback() {
        return initCallback;
    }

    /**
     * Appends one record. Failures are only printed, so logging never breaks the caller.
     */
    public static synchronized void append(String type, Object data) {
        if (logDir == null) {
            return;
        }
        try {
            JSONObject line = new JSONObject(true);
            line.put("type", type);
            line.put("time", initCallback.getServerTime());
            line.put("uuid", initCallback.getUuid());
            line.put("data", data);
            if (!logDir.exists()) {
                logDir.mkdirs();
            }
            File current = new File(logDir, CURRENT_NAME);
            if (current.length() > MAX_FILE_SIZE) {
                File previous = new File(logDir, PREVIOUS_NAME);
                previous.delete();
                current.renameTo(previous);
            }
            FileOutputStream out = new FileOutputStream(current, true);
            try {
                out.write((JSON.toJSONString(line) + "\n").getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            Log.w(TAG, "append " + type + " failed", e);
        }
    }

    /**
     * Debug, info and error records: printed to logcat under the tag, and the message appended to
     * the log file as a "debug", "info" or "error" record.
     */
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
        append("debug", tag + ": " + msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        append("info", tag + ": " + msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        append("error", tag + ": " + msg);
    }

    public static void error(String tag, String msg, Throwable throwable) {
        Log.e(tag, String.valueOf(msg), throwable);
        append("error", tag + ": " + msg + "\n" + Log.getStackTraceString(throwable));
    }

    /**
     * Moves the current file into files/dylog/upload/, named by the time of the move, so later
     * records start a new file. Returns the moved file, or null when there was nothing to move.
     */
    public static synchronized File rotate() {
        if (logDir == null) {
            return null;
        }
        File current = new File(logDir, CURRENT_NAME);
        if (!current.exists()) {
            return null;
        }
        File uploadDir = new File(logDir, UPLOAD_DIR_NAME);
        uploadDir.mkdirs();
        File target = new File(uploadDir, System.currentTimeMillis() + ".log");
        return current.renameTo(target) ? target : null;
    }

    /**
     * Files moved by {@link #rotate} and not deleted yet, oldest first; none before init.
     */
    public static synchronized File[] waitingFiles() {
        File[] files = logDir == null ? null : new File(logDir, UPLOAD_DIR_NAME).listFiles();
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }
}
