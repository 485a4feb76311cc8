/*
 * Puts PodcastOverviewFragment with a null podcast id, meaning every stored podcast, in the
 * AudioScreenActivity frame, and injects itself from a new audio graph built on the application.
 */
package com.velrotor.reader.audio.universe.overview

import com.velrotor.reader.R
import com.velrotor.reader.audio.universe.AudioScreenActivity
import com.velrotor.reader.audio.universe.di.buildAudioComponent

/**
 * Every stored podcast with its episodes (Navigator.openPodcastOverview).
 */
class PodcastOverviewActivity : AudioScreenActivity(R.string.podcast_overview_title) {

    override fun injectDependencies() {
        buildAudioComponent(application).injectPodcastOverviewActivity(this)
    }

    override fun createFragment() = PodcastOverviewFragment.newInstance(null)
}
