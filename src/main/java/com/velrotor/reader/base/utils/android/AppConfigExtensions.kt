package com.velrotor.reader.base.utils.android

import com.velrotor.reader.base.utils.AppConfig
import org.json.JSONArray
import org.json.JSONObject

/** The archive settings ("archive_settings"), or null when the app has no archive. */
fun AppConfig.getArchiveSettings(): JSONObject? = getConfig().optJSONObject("archive_settings")

/** The audio universe of the configuration's "audio" block. */
fun AppConfig.getAudioConfiguration(): AudioConfiguration {
    // A missing "audio" block gives empty strings rather than null.
    val audio = getConfig().optJSONObject("audio") ?: JSONObject()
    // optString yields "" for a missing key, never null.
    return AudioConfiguration(audio.optString("universe_id"), audio.optString("universe_title"))
}

/** The default kiosk's numeric id ("kiosk_id"), -1 when none is configured. */
fun JSONObject.getKioskId(): Int = optInt("kiosk_id", -1)

/** The configured kiosks ("kiosks"). */
fun JSONObject.getKioskList(): JSONArray = optJSONArray("kiosks") ?: JSONArray()

/** A kiosk's numeric id ("numeric_id"), -1 when it has none. */
fun JSONObject.getNumericId(): Int = optInt("numeric_id", -1)

/** The audio feed id ("feed_id") of an audio block, or null. */
fun JSONObject.getAudioFeedId(): String? = optString("feed_id").takeIf { it.isNotEmpty() }

/** The audio feed name ("feed_name") of an audio block, or null. */
fun JSONObject.getAudioFeedName(): String? = optString("feed_name").takeIf { it.isNotEmpty() }
