package com.velrotor.reader.base.preferences

import android.content.Context
import android.content.SharedPreferences
import com.velrotor.reader.R
import com.velrotor.reader.base.ContextHolder

/**
 * The app's own settings, kept in its shared preferences.
 */
class AppPrefs {
    /**
     * Looked up on every access rather than held, so ContextHolder must be set before the first
     * read or write.
     */
    private val context: Context
        get() = ContextHolder.getInstance().context
    /**
     * Every instance reads and writes the same file. A stored serverUrl wins over the built-in
     * R.string.server_url.
     */
    private val preferences: SharedPreferences
        get() = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    /** Base URL of the content, authentication and cache servers. */
    var serverUrl: String
        get() = preferences.getString(KEY_SERVER_URL, null) ?: context.getString(R.string.server_url)
        set(value) = preferences.edit().putString(KEY_SERVER_URL, value).apply()

    /** The user's own choice in the settings to allow usage tracking (on until switched off). */
    var isTrackingEnabled: Boolean
        get() = preferences.getBoolean(KEY_TRACKING_ENABLED, true)
        set(value) = preferences.edit().putBoolean(KEY_TRACKING_ENABLED, value).apply()

    /** The user's own choice to allow ads personalised by their data (on until switched off). */
    var isPersonalizedAdsEnabled: Boolean
        get() = preferences.getBoolean(KEY_PERSONALIZED_ADS_ENABLED, true)
        set(value) = preferences.edit().putBoolean(KEY_PERSONALIZED_ADS_ENABLED, value).apply()

    /** Whether the app has asked the user for the notification permission. */
    var permissionRequested: Boolean
        get() = preferences.getBoolean(KEY_PERMISSION_REQUESTED, false)
        set(value) = preferences.edit().putBoolean(KEY_PERMISSION_REQUESTED, value).apply()

    companion object {
        // These are the names on disk; renaming one loses the values stored under the old name.
        const val PREFERENCES = "app_prefs"
        const val KEY_SERVER_URL = "server_url"
        const val KEY_TRACKING_ENABLED = "tracking_enabled"
        const val KEY_PERSONALIZED_ADS_ENABLED = "personalized_ads_enabled"
        const val KEY_PERMISSION_REQUESTED = "permission_requested"

        // Returns a new instance on each call; it has no state of its own, so instances are
        // interchangeable.
        fun getInstance(): AppPrefs = AppPrefs()
    }
}
