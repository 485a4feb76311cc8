/*
 * Declares a Dagger component that depends on the core component and injects the audio screens;
 * buildAudioComponent makes a fresh graph from the app's core component on every call, so each
 * screen calling it from injectDependencies gets its own graph instance.
 */
package com.velrotor.reader.audio.universe.di

import android.app.Application
import com.velrotor.reader.audio.universe.AudioUniverseActivity
import com.velrotor.reader.audio.universe.AudioUniverseFragment
import com.velrotor.reader.audio.universe.overview.PodcastOverviewActivity
import com.velrotor.reader.audio.universe.overview.PodcastOverviewFragment
import com.velrotor.reader.audio.universe.queue.AudioQueueActivity
import com.velrotor.reader.audio.universe.queue.AudioQueueFragment
import com.velrotor.reader.base.di.CoreComponent
import com.velrotor.reader.base.di.CoreComponentWrapper
import dagger.Component

/**
 * The audio screens' graph, built on the core graph (DaggerAudioComponent); its view model factory
 * makes the audio view models.
 */
@Component(dependencies = [CoreComponent::class])
interface AudioComponent {
    /**
     * Each method fills the injected members of the one screen type it takes;
     * PodcastOverviewActivity, AudioUniverseFragment and PodcastOverviewFragment pass themselves
     * from injectDependencies.
     */
    fun injectAudioUniverseActivity(audioUniverseActivity: AudioUniverseActivity)

    fun injectAudioUniverseFragment(audioUniverseFragment: AudioUniverseFragment)

    fun injectPodcastOverviewActivity(podcastOverviewActivity: PodcastOverviewActivity)

    fun injectPodcastOverviewFragment(podcastOverviewFragment: PodcastOverviewFragment)

    fun injectAudioQueueActivity(audioQueueActivity: AudioQueueActivity)

    fun injectAudioQueueFragment(audioQueueFragment: AudioQueueFragment)
}

/** A new audio graph on the app's core graph. */
fun buildAudioComponent(application: Application): AudioComponent =
    DaggerAudioComponent.builder()
        .setCoreComponent(CoreComponentWrapper.getComponent(application))
        .build()
