/*
 * Routes Fresco's FLog output into an ImageLog, prefixing each tag with this delegate's own tag
 * and appending a stack trace when a throwable is given. Every level method ends in emit or
 * emitWithThrowable, which drop the message when no ImageLog was supplied. Level filtering is left
 * to callers through isLoggable and the stored minimum; emit itself writes whatever priority it
 * receives.
 */
package com.evmeto.lib.image.monitor;

import android.util.Log;

import com.evmeto.lib.image.ImageLog;
import com.facebook.common.logging.LoggingDelegate;

import java.io.PrintWriter;
import java.io.StringWriter;

public class FrescoLoggingDelegate implements LoggingDelegate {
    /**
     * Stays at WARN until setMinimumLoggingLevel changes it.
     */
    private int level = Log.WARN;
    private String tag = FrescoLoggingDelegate.class.getSimpleName();
    ImageLog imageLog;

    public FrescoLoggingDelegate(ImageLog log) {
        this.imageLog = log;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public void setMinimumLoggingLevel(int level) {
        this.level = level;
    }

    @Override
    public int getMinimumLoggingLevel() {
        return level;
    }

    @Override
    public boolean isLoggable(int level) {
        // Android priorities rise with severity, so with the minimum at WARN a DEBUG (3) check
        // fails and an ERROR (6) check passes.
        return this.level <= level;
    }

    @Override
    public void v(String tag, String msg) {
        emit(Log.VERBOSE, tag, msg);
    }

    @Override
    public void v(String tag, String format, Throwable tr) {
        // The format string is logged as plain text; no formatting is applied to it.
        emitWithThrowable(Log.VERBOSE, tag, format, tr);
    }

    @Override
    public void d(String tag, String msg) {
        emit(Log.DEBUG, tag, msg);
    }

    @Override
    public void d(String tag, String msg, Throwable tr) {
        emitWithThrowable(Log.DEBUG, tag, msg, tr);
    }

    @Override
    public void i(String tag, String msg) {
        emit(Log.INFO, tag, msg);
    }

    @Override
    public void i(String tag, String msg, Throwable tr) {
        emitWithThrowable(Log.INFO, tag, msg, tr);
    }

    @Override
    public void w(String tag, String msg) {
        emit(Log.WARN, tag, msg);
    }

    @Override
    public void w(String tag, String msg, Throwable tr) {
        emitWithThrowable(Log.WARN, tag, msg, tr);
    }

    @Override
    public void e(String tag, String msg) {
        emit(Log.ERROR, tag, msg);
    }

    @Override
    public void e(String tag, String msg, Throwable tr) {
        emitWithThrowable(Log.ERROR, tag, msg, tr);
    }

    /**
     * wtf has no priority of its own here and is logged as ERROR.
     */
    @Override
    public void wtf(String tag, String msg) {
        emit(Log.ERROR, tag, msg);
    }

    @Override
    public void wtf(String tag, String msg, Throwable tr) {
        emitWithThrowable(Log.ERROR, tag, msg, tr);
    }

    /**
     * The given level is passed on without any check against the minimum.
     */
    @Override
    public void log(int level, String tag, String msg) {
        emit(level, tag, msg);
    }

    private void emit(int priority, String tag, String msg) {
        if (imageLog != null) {
            imageLog.log(priority, prefixTag(tag), msg);
        }

    }

    private void emitWithThrowable(int priority, String tag, String msg, Throwable tr) {
        if (imageLog != null) {
            imageLog.log(priority, prefixTag(tag), appendStackTrace(msg, tr));
        }
    }

    private String prefixTag(String tag) {
        // With the default tag, a Fresco tag of ImagePipeline becomes
        // FrescoLoggingDelegate:ImagePipeline; a null tag set through setTag leaves Fresco's tag
        // unchanged.
        return this.tag != null ? this.tag + ":" + tag : tag;
    }

    private static String appendStackTrace(String msg, Throwable tr) {
        // A null throwable still adds a trailing newline, because stackTraceToString returns an
        // empty string for it.
        return msg + "\n" + stackTraceToString(tr);
    }

    private static String stackTraceToString(Throwable tr) {
        String stackTrace;
        if (tr == null) {
            stackTrace = "";
        } else {
            StringWriter sw = new StringWriter();
            tr.printStackTrace(new PrintWriter(sw));
            stackTrace = sw.toString();
        }

        return stackTrace;
    }
}
