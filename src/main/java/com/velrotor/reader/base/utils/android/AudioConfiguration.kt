package com.velrotor.reader.base.utils.android

/**
 * The audio universe the kiosk's audio tab shows.
 */
data class AudioConfiguration(val universeId: String, val universeTitle: String)
