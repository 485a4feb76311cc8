package com.velrotor.reader.base.preferences

import android.content.Context
import android.content.SharedPreferences
import com.velrotor.reader.R
import com.velrotor.reader.base.ContextHolder

/**
 * The app's own settings, kept in its shared preferences.
 */
class AppPrefs {
    private val context: Context
        get() = ContextHolder.getInstance().context
    private val preferences: SharedPreferences
        get() = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    /** Base URL of the content, authentication and cache servers. */
    var serverUrl: String
        get() = preferences.getString(KEY_SERVER_URL, null) ?: context.getString(R.string.server_url)
        set(value) = preferences.edit().putString(KEY_SERVER_URL, value).apply()

    companion object {
        const val PREFERENCES = "app_prefs"
        const val KEY_SERVER_URL = "server_url"

        fun getInstance(): AppPrefs = AppPrefs()
    }
}
