/*
 * Stores the audio player's playback speed in the audio_prefs shared preferences and reads it
 * afresh on each access. The speed is 1 until a value is written, and writes are applied
 * asynchronously.
 */
package com.velrotor.reader.base.preferences

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

/**
 * Audio player settings and state.
 */
class AudioPreferences(private val application: Application) {
    private val preferences: SharedPreferences
        get() = application.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    /** How fast the player plays: 1 is normal speed. */
    var playbackSpeed: Float
        get() = preferences.getFloat(KEY_PLAYBACK_SPEED, 1f)
        set(value) = preferences.edit().putFloat(KEY_PLAYBACK_SPEED, value).apply()

    companion object {
        const val PREFERENCES = "audio_prefs"
        const val KEY_PLAYBACK_SPEED = "playback_speed"
    }
}
