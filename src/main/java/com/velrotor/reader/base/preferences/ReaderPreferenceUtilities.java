/*
 * Static getters and setters over one shared-preferences file, looked up through ContextHolder on
 * every call, so no state is held here. Each setter writes with apply, which updates the in-memory
 * values at once and saves to disk in the background.
 */
package com.velrotor.reader.base.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrotor.reader.base.ContextHolder;

/**
 * The reader's settings and small remembered values, in the "reader_preferences" shared preferences (the
 * same file the settings screen writes).
 */
public final class ReaderPreferenceUtilities {
    private ReaderPreferenceUtilities() {
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return preferences().getBoolean(key, defaultValue);
    }

    /**
     * A missing key reads as false.
     */
    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    /**
     * defaultValue is returned only when the key is absent.
     */
    public static String getString(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }

    /** The stored text, or null when there is none. */
    public static String getString(String key) {
        return getString(key, null);
    }

    public static void putString(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defaultValue) {
        return preferences().getInt(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    public static void remove(String key) {
        preferences().edit().remove(key).apply();
    }

    /**
     * ContextHolder must hold a context before any call. The file is fetched by name each time.
     */
    private static SharedPreferences preferences() {
        Context context = ContextHolder.Companion.getInstance().getContext();
        return context.getSharedPreferences("reader_preferences", Context.MODE_PRIVATE);
    }
}
