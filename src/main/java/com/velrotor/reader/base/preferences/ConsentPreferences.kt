package com.velrotor.reader.base.preferences

import android.content.Context
import android.content.SharedPreferences
import com.velrotor.reader.base.ContextHolder
import org.json.JSONArray
import org.json.JSONException

/**
 * The record of the user's consent: the texts and links agreed to, the consent groups (categories)
 * it covers, its date, and whether the consent dialog is due or open.
 */
class ConsentPreferences private constructor() {
    /**
     * Looked up on each access, so ContextHolder must be set before any call.
     */
    private val preferences: SharedPreferences
        get() = ContextHolder.getInstance().context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    /** True when the kiosk should ask for consent (again); set when something asks for it. */
    fun shouldShowConsentDialog(): Boolean = preferences.getBoolean(KEY_SHOW_CONSENT_DIALOG, false)

    fun setShowConsentDialog(show: Boolean) {
        preferences.edit().putBoolean(KEY_SHOW_CONSENT_DIALOG, show).apply()
    }

    fun setConsentDialogOpen(open: Boolean) {
        preferences.edit().putBoolean(KEY_CONSENT_DIALOG_OPEN, open).apply()
    }

    fun setConsentTexts(texts: String) {
        preferences.edit().putString(KEY_CONSENT_TEXTS, texts).apply()
    }

    /** The consent groups the consent covers, as a JSON array of category names; null for none. */
    fun setConsentGroups(groups: String?) {
        // Storing null removes the key, and isCategoryAccepted then answers false for every
        // category.
        preferences.edit().putString(KEY_CONSENT_GROUPS, groups).apply()
    }

    fun setConsentLinks(links: String?) {
        preferences.edit().putString(KEY_CONSENT_LINKS, links).apply()
    }

    fun setConsentDate(date: String) {
        preferences.edit().putString(KEY_CONSENT_DATE, date).apply()
    }

    /** True when a consent has been given whose groups include the category (e.g. "targeting"). */
    fun isCategoryAccepted(category: String): Boolean {
        // Without a consent date no category counts as accepted, even when groups are stored.
        // Store the date as well as the groups.
        if (preferences.getString(KEY_CONSENT_DATE, null) == null) {
            return false
        }
        val groups = preferences.getString(KEY_CONSENT_GROUPS, null) ?: return false
        // Groups that aren't a JSON array count as none. Matching is exact and case-sensitive, so
        // "Targeting" does not match "targeting".
        return try {
            val array = JSONArray(groups)
            (0 until array.length()).any { array.optString(it) == category }
        } catch (e: JSONException) {
            false
        }
    }

    companion object {
        const val PREFERENCES = "consent_prefs"
        const val KEY_SHOW_CONSENT_DIALOG = "show_consent_dialog"
        const val KEY_CONSENT_DIALOG_OPEN = "consent_dialog_open"
        const val KEY_CONSENT_TEXTS = "consent_texts"
        const val KEY_CONSENT_GROUPS = "consent_groups"
        const val KEY_CONSENT_LINKS = "consent_links"
        const val KEY_CONSENT_DATE = "consent_date"

        /**
         * Returns a new instance on each call; it holds no state, only reads and writes the shared
         * file.
         */
        fun getInstance(): ConsentPreferences = ConsentPreferences()
    }
}
