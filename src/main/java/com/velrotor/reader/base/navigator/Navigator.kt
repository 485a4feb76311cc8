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

    /** Back to the main screen, with its navigation menu open. */
    fun openMenu() {
        // With CLEAR_TOP, a main screen already in the task is brought forward and the screens
        // above it are closed, so no second one is stacked.
        start(MAIN) { addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra(EXTRA_OPEN_MENU, true) }
    }

    /**
     * Started from the Application context, which needs FLAG_ACTIVITY_NEW_TASK. The extras are
     * applied last, after that flag.
     */
    private fun start(screen: String, extras: Intent.() -> Unit = {}) {
        application.startActivity(
            Intent().setClassName(application, screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).apply(extras)
        )
    }

    companion object {
        /** On the main screen's intent: the screen opens its navigation menu. */
        const val EXTRA_OPEN_MENU = "open_menu"
        /**
         * Screens are named by class name strings, so moving or renaming one of these activities
         * breaks navigation without a compile error.
         */
        private const val AUDIO_UNIVERSE = "com.velrotor.reader.audio.universe.AudioUniverseActivity"
        private const val PODCAST_OVERVIEW = "com.velrotor.reader.audio.universe.overview.PodcastOverviewActivity"
        private const val MAIN = "com.velrotor.areader.WelcomeScreenKioskActivity"
        private const val EXTRA_PODCAST = "podcast_filename_key"
    }
}
