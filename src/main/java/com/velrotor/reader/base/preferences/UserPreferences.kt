package com.velrotor.reader.base.preferences

import android.content.Context
import android.content.SharedPreferences
import com.velrotor.reader.base.ContextHolder

/**
 * The signed-in user's credentials and session, kept in the app's shared preferences.
 */
class UserPreferences {
    /**
     * Looked up on each access, so ContextHolder must be set first.
     */
    private val preferences: SharedPreferences
        get() = ContextHolder.getInstance().context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    var username: String?
        get() = preferences.getString(KEY_USERNAME, null)
        set(value) = preferences.edit().putString(KEY_USERNAME, value).apply()

    var password: String?
        get() = preferences.getString(KEY_PASSWORD, null)
        set(value) = preferences.edit().putString(KEY_PASSWORD, value).apply()

    /** The subscription number the user signed in with (User.setSubscriptionNumber keeps it). */
    val subscriptionNumber: String?
        get() = preferences.getString(KEY_SUBSCRIPTION_NUMBER, null)

    /** The vouchers the server accepted; they go with each authentication. */
    var vouchers: Set<String>
        get() = preferences.getStringSet(KEY_VOUCHERS, null).orEmpty()
        set(value) = preferences.edit().putStringSet(KEY_VOUCHERS, value).apply()

    /** The server's id of the signed-in user. */
    var userId: String?
        get() = preferences.getString(KEY_USER_ID, null)
        set(value) = preferences.edit().putString(KEY_USER_ID, value).apply()

    /** The session token of the last accepted authentication. */
    var token: String?
        get() = preferences.getString(KEY_TOKEN, null)
        set(value) = preferences.edit().putString(KEY_TOKEN, value).apply()

    /** Whether the user allowed tracking in the consent dialog. */
    var isTrackingAllowed: Boolean
        get() = preferences.getBoolean(KEY_TRACKING_ALLOWED, false)
        set(value) = preferences.edit().putBoolean(KEY_TRACKING_ALLOWED, value).apply()

    /** Whether the user has answered the consent dialog. */
    var isConsentGiven: Boolean
        get() = preferences.getBoolean(KEY_CONSENT_GIVEN, false)
        set(value) = preferences.edit().putBoolean(KEY_CONSENT_GIVEN, value).apply()

    companion object {
        // The file "user" is separate from the app, reader, consent and audio files.
        const val PREFERENCES = "user"
        const val KEY_USERNAME = "username"
        const val KEY_PASSWORD = "password"
        // Only read in this class. This key must match the one its writer uses.
        const val KEY_SUBSCRIPTION_NUMBER = "subscription_number"
        // Kept as a string set, so order is not kept and duplicate vouchers collapse into one.
        const val KEY_VOUCHERS = "vouchers"
        const val KEY_USER_ID = "user_id"
        const val KEY_TOKEN = "token"
        // The consent dialog's answer. It is not linked here to AppPrefs' tracking_enabled
        // setting, which lives in another file.
        const val KEY_TRACKING_ALLOWED = "tracking_allowed"
        const val KEY_CONSENT_GIVEN = "consent_given"
    }
}
