package com.velrotor.reader.base.audio.utils

import android.content.Intent
import com.google.android.exoplayer2.offline.Download
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.download.AudioDownloadQueueService
import com.velrotor.reader.base.audio.download.AudioDownloadTracker
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.database.VelrotorDatabase
import com.velrotor.reader.base.database.dao.PodcastDaoHelper
import com.velrotor.reader.base.model.room.AudioItem
import com.velrotor.reader.base.model.room.PodcastEpisode
import com.velrotor.reader.base.network.repository.KioskRepository
import com.velrotor.reader.base.preferences.AudioPreferences
import com.velrotor.reader.base.utils.L
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * What the screens ask of the audio part: play an item, download an episode. Items are stored before they
 * play or download; the state of each download is kept on its item.
 */
class AudioPlayerManager(
    private val authenticateManager: AuthenticateManager,
    private val audioPlayerHelper: AudioPlayerHelper,
    private val kioskRepository: KioskRepository,
    private val velrotorDatabase: VelrotorDatabase,
    private val podcastDaoHelper: PodcastDaoHelper,
    private val audioPreferences: AudioPreferences,
    private val audioDownloadTracker: AudioDownloadTracker
) {

    /**
     * Lives as long as this manager. The tracker's request id is taken as the AudioItem id, as
     * downloadEpisode queues by item.id. One thread keeps the writes in emission order. An error
     * ends the subscription, and no state is mirrored after that.
     */
    init {
        audioDownloadTracker.downloads()
            .observeOn(Schedulers.single())
            .subscribe({ podcastDaoHelper.setDownloadState(it.request.id, downloadStateOf(it)) },
                { L.log(TAG, "Download states no longer kept: $it") })
    }

    /**
     * Plays audioItem from where the user stopped; with showPlayer the player is shown. source (where the
     * user started it, for tracking) and dialogHelper (to show errors) are the caller's; nothing here needs
     * them yet.
     */
    suspend fun playAudio(
        audioItem: AudioItem,
        source: Any? = null,
        dialogHelper: Any? = null,
        showPlayer: Boolean = false
    ) {
        // play gets what saveAudioItem returns, not audioItem itself.
        val item = withContext(Dispatchers.IO) { podcastDaoHelper.saveAudioItem(audioItem) }
        audioPlayerHelper.play(item)
        if (showPlayer) {
            audioPlayerHelper.showPlayer()
        }
    }

    /**
     * Downloads the audio file of episode from the server into the media cache: the episode joins the download
     * queue kept in the database, which AudioDownloadQueueService hands to AudioDownloadService.
     */
    suspend fun downloadEpisode(episode: PodcastEpisode, source: Any? = null, dialogHelper: Any? = null) {
        val item = audioItemOf(episode)
        // Stored and queued before the service starts, since the queue the service works from is
        // the database.
        withContext(Dispatchers.IO) {
            podcastDaoHelper.saveAudioItem(item)
            podcastDaoHelper.setDownloadState(item.id, AudioItem.DOWNLOAD_QUEUED)
        }
        // Starting a running service only delivers another onStartCommand, so each episode may
        // start it again.
        val context = ContextHolder.getInstance().context
        context.startService(Intent(context, AudioDownloadQueueService::class.java))
    }

    private suspend fun audioItemOf(episode: PodcastEpisode): AudioItem = withContext(Dispatchers.IO) {
        // The podcast is null when no podcast with the episode's feedId is stored.
        AudioItem.fromEpisode(episode, podcastDaoHelper.getPodcastWithEpisodes(episode.feedId)?.podcast)
    }

    /**
     * Every other state of the library (queued, stopped, removing, restarting) maps to
     * DOWNLOAD_QUEUED.
     */
    private fun downloadStateOf(download: Download): Int = when (download.state) {
        Download.STATE_COMPLETED -> AudioItem.DOWNLOAD_DONE
        Download.STATE_DOWNLOADING -> AudioItem.DOWNLOAD_RUNNING
        Download.STATE_FAILED -> AudioItem.DOWNLOAD_FAILED
        else -> AudioItem.DOWNLOAD_QUEUED
    }

    private companion object {
        const val TAG = "AudioPlayerManager"
    }
}
