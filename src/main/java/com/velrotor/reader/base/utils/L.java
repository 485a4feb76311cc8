/*
 * Passes messages to android.util.Log, with several names for each level: log and info write at
 * info level, d goes through debug, warning and w go through warn, and e and logException go
 * through error. The public static debugEnabled flag is read by isLoggingEnabled, but none of the
 * writing methods check it, so every call reaches Log whatever the flag holds.
 */
package com.velrotor.reader.base.utils;

import android.util.Log;

/**
 * The app's log.
 */
public final class L {
    /** Switched on for the rest of the process from the version screen; web views then log their console. */
    public static boolean debugEnabled = false;

    private L() {
    }

    /**
     * Reports debugEnabled only; it does not switch any of the methods below on or off.
     */
    public static boolean isLoggingEnabled() {
        return debugEnabled;
    }

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void d(String tag, String message) {
        debug(tag, message);
    }

    public static void verbose(String tag, String message) {
        Log.v(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    /**
     * Info level with the throwable, whose stack trace Log adds after the message.
     */
    public static void i(String tag, String message, Throwable throwable) {
        Log.i(tag, message, throwable);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void warn(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }

    public static void warning(String tag, String message) {
        warn(tag, message);
    }

    public static void w(String tag, String message) {
        warn(tag, message);
    }

    public static void warnException(String tag, String message, Throwable throwable) {
        warn(tag, message, throwable);
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    public static void e(String tag, String message, Throwable throwable) {
        error(tag, message, throwable);
    }

    public static void logException(String tag, String message, Throwable throwable) {
        error(tag, message, throwable);
    }
}
