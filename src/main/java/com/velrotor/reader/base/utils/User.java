package com.velrotor.reader.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrotor.reader.base.ContextHolder;

/**
 * The signed-in user, kept in the app's preferences.
 */
public final class User {
    /**
     * These keys live in their own preferences file, kept apart from the app's other settings.
     */
    static final String PREFERENCES = "user";
    static final String KEY_USER_ID = "user_id";
    static final String KEY_LOGGED_IN = "logged_in";
    static final String KEY_USERNAME = "username";
    static final String KEY_PASSWORD = "password";
    static final String KEY_SUBSCRIPTION_NUMBER = "subscription_number";
    static final String KEY_NAME = "name";
    static final String KEY_EMAIL = "email";

    private User() {
    }

    /** The signed-in user's id, or null when nobody is signed in. */
    public static String getUserId() {
        return ContextHolder.Companion.getInstance().getContext()
                .getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY_USER_ID, null);
    }

    public static boolean isLoggedIn() {
        // False until setLoggedIn(true) has been written.
        return preferences().getBoolean(KEY_LOGGED_IN, false);
    }

    public static void setLoggedIn(boolean loggedIn) {
        // apply() writes to disk in the background; reads in this process see the new value at
        // once.
        preferences().edit().putBoolean(KEY_LOGGED_IN, loggedIn).apply();
    }

    /** Keeps the user name and password the user signs in with. */
    public static void setCredentials(String username, String password) {
        // Both values go in one edit, so they are stored together.
        preferences().edit().putString(KEY_USERNAME, username).putString(KEY_PASSWORD, password).apply();
    }

    /** Keeps the subscription number the user signs in with instead of a user name and password. */
    public static void setSubscriptionNumber(String subscriptionNumber) {
        preferences().edit().putString(KEY_SUBSCRIPTION_NUMBER, subscriptionNumber).apply();
    }

    /** The user's display name, or null when not known. */
    public static String getName() {
        return preferences().getString(KEY_NAME, null);
    }

    /** The user's e-mail address, or null when not known. */
    public static String getEmail() {
        return preferences().getString(KEY_EMAIL, null);
    }

    private static SharedPreferences preferences() {
        return ContextHolder.Companion.getInstance().getContext()
                .getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
