package com.velrotor.reader.base.utils;

import android.util.Log;

/**
 * The app's log.
 */
public final class L {
    private L() {
    }

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
