package com.velrotor.reader.base.utils;

import android.content.Context;

import com.velrotor.reader.base.ContextHolder;

/**
 * The signed-in user, kept in the app's preferences.
 */
public final class User {
    static final String PREFERENCES = "user";
    static final String KEY_USER_ID = "user_id";

    private User() {
    }

    /** The signed-in user's id, or null when nobody is signed in. */
    public static String getUserId() {
        return ContextHolder.Companion.getInstance().getContext()
                .getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY_USER_ID, null);
    }
}
