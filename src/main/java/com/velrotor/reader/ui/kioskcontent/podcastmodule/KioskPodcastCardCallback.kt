package com.velrotor.reader.ui.kioskcontent.podcastmodule

import com.velrotor.reader.base.model.room.AudioItem
import com.velrotor.reader.base.model.room.PodcastEpisode

/**
 * Taps on the episodes of the kiosk's podcast card.
 */
interface KioskPodcastCardCallback {

    /** Plays the audio item. */
    fun onPlayClick(audioItem: AudioItem)

    /** The episode was tapped: it is played. */
    fun onPodcastClick(podcastEpisode: PodcastEpisode) = onPlayClick(AudioItem.fromEpisode(podcastEpisode, null))
}
