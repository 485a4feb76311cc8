package com.velrotor.reader.base.navigator

import android.app.Application
import android.content.Intent

/**
 * Opens the app's screens from code that has no activity at hand (view models, drawer items).
 */
class Navigator(private val application: Application) {

    fun openAudioUniverse() {
        start(AUDIO_UNIVERSE)
    }

    /** The audio universe, opened at the podcast. */
    fun openPodcast(podcastId: String) {
        start(AUDIO_UNIVERSE) { putExtra(EXTRA_PODCAST, podcastId) }
    }

    fun openPodcastOverview() {
        start(PODCAST_OVERVIEW)
    }

    /** Back to the main screen, where the menu is. */
    fun openMenu() {
        start(MAIN) { addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) }
    }

    private fun start(screen: String, extras: Intent.() -> Unit = {}) {
        application.startActivity(
            Intent().setClassName(application, screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).apply(extras)
        )
    }

    private companion object {
        const val AUDIO_UNIVERSE = "com.velrotor.reader.audio.universe.AudioUniverseActivity"
        const val PODCAST_OVERVIEW = "com.velrotor.reader.audio.universe.overview.PodcastOverviewActivity"
        const val MAIN = "com.velrotor.areader.WelcomeScreenKioskActivity"
        const val EXTRA_PODCAST = "podcast_filename_key"
    }
}
