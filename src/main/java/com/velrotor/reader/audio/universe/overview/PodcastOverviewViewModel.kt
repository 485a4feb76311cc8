package com.velrotor.reader.audio.universe.overview

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.AudioPlayerHelper.AudioPlayerState
import com.velrotor.reader.base.audio.utils.AudioPlayerManager
import com.velrotor.reader.base.database.dao.PodcastDaoHelper
import com.velrotor.reader.base.model.room.AudioItem
import com.velrotor.reader.base.model.room.Podcast
import com.velrotor.reader.base.model.room.PodcastEpisode
import com.velrotor.reader.base.navigator.Navigator
import com.velrotor.reader.base.preferences.AudioPreferences
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The stored podcasts (one, or all of them) with their episodes, newest first: play or pause an
 * episode, put it up next, download it. Each episode row tells whether it plays, how much of it was
 * played and how far its download is.
 */
class PodcastOverviewViewModel(
    private val appResources: AppResources,
    private val audioPlayerManager: AudioPlayerManager,
    private val audioPlayerHelper: AudioPlayerHelper,
    private val podcastDaoHelper: PodcastDaoHelper,
    private val navigator: Navigator,
    private val audioPreferences: AudioPreferences
) : BaseViewModel<List<PodcastOverviewViewModel.Row>>() {

    /**
     * A flat list: each Header is followed by its podcast's episodes.
     */
    sealed class Row {
        class Header(val podcast: Podcast, val episodeCount: Int) : Row()
        class Episode(
            val episode: PodcastEpisode,
            val podcast: Podcast,
            /** One of AudioItem's DOWNLOAD_ values. */
            val downloadState: Int,
            val state: AudioPlayerState
        ) : Row()
    }

    private val rowData = MutableLiveData<List<Row>>()
    private val messageData = MutableLiveData<String?>()
    private var podcastId: String? = null
    private var started = false
    private var playerState: AudioPlayerState = AudioPlayerState.Idle
    private var podcasts: List<Pair<Podcast, List<PodcastEpisode>>> = emptyList()
    private var downloadStates: Map<String, Int> = emptyMap()
    private var statesJob: Job? = null
    /**
     * Declared below the fields publish() reads, so they are set before any state arrives. Every
     * player state rebuilds the rows. The subscription is disposed in onCleared.
     */
    private val stateDisposable: Disposable = audioPlayerHelper.state()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe {
            playerState = it
            publish()
        }

    val rows: LiveData<List<Row>>
        get() = rowData
    /** What to tell the user instead of the list, or null. */
    val message: LiveData<String?>
        get() = messageData
    /** Whether the rows show every stored podcast (a header opens one of them). */
    val showsAllPodcasts: Boolean
        get() = podcastId == null

    /** Loads once the podcast podcastId, or every stored podcast when it is null. */
    fun load(podcastId: String?) {
        // Only the first call counts; the screen calls this on every view creation.
        if (started) {
            return
        }
        started = true
        this.podcastId = podcastId
        refresh()
    }

    /** Reads the podcasts, their episodes and the download states again. */
    fun refresh() {
        // Refreshes can overlap; the one that finishes last sets podcasts.
        viewModelScope.launch {
            val stored = withContext(Dispatchers.IO) {
                val id = podcastId
                // An id that is not stored gives an empty list, and so the empty message.
                if (id != null) listOfNotNull(podcastDaoHelper.getPodcastWithEpisodes(id)) else podcastDaoHelper.getPodcastsWithEpisodes()
            }
            // Null episodes count as none.
            podcasts = stored.map { it.podcast to it.episodes.orEmpty().sortedByDescending { episode -> episode.publishDate } }
            messageData.value = if (podcasts.isEmpty()) appResources.getString(R.string.podcast_overview_empty) else null
            // Rows are published only after the download states are read, so the list appears in
            // one step.
            watchDownloadStates()
        }
    }

    fun onEpisodeClicked(row: Row.Episode) {
        val current = audioPlayerHelper.getCurrentAudioItem()
        // The current episode toggles play and pause; any other episode starts playing.
        if (current?.id == row.episode.id) {
            audioPlayerHelper.togglePlayPause()
        } else {
            viewModelScope.launch {
                audioPlayerManager.playAudio(AudioItem.fromEpisode(row.episode, row.podcast))
            }
        }
    }

    fun onQueueClicked(row: Row.Episode) {
        audioPlayerHelper.addToQueue(AudioItem.fromEpisode(row.episode, row.podcast))
    }

    /** Downloads the episode; its row follows the download until it ends. */
    fun onDownloadClicked(row: Row.Episode) {
        viewModelScope.launch {
            audioPlayerManager.downloadEpisode(row.episode)
            // Restarted after the download is asked for, so the polling sees it queued or running.
            watchDownloadStates()
        }
    }

    /** Opens the podcast alone in the audio universe. */
    fun onHeaderClicked(row: Row.Header) {
        navigator.openPodcast(row.podcast.id)
    }

    /** Publishes the rows with the stored download states; while a download runs, reads them again each half second. */
    private fun watchDownloadStates() {
        // Cancelled first, so only one loop polls the database at a time.
        statesJob?.cancel()
        statesJob = viewModelScope.launch { readDownloadStates() }
    }

    private suspend fun readDownloadStates() {
        while (true) {
            // One audio item is read per episode. An episode without one counts as DOWNLOAD_NONE.
            downloadStates = withContext(Dispatchers.IO) {
                podcasts.flatMap { it.second }.associate {
                    it.id to (podcastDaoHelper.getAudioItem(it.id)?.downloadState ?: AudioItem.DOWNLOAD_NONE)
                }
            }
            publish()
            // The loop ends when nothing is queued or running. E.g. states {DONE, FAILED} stop it
            // after one publish.
            if (downloadStates.values.none { it == AudioItem.DOWNLOAD_QUEUED || it == AudioItem.DOWNLOAD_RUNNING }) {
                return
            }
            delay(500)
        }
    }

    private fun publish() {
        val rows = mutableListOf<Row>()
        podcasts.forEach { (podcast, episodes) ->
            rows.add(Row.Header(podcast, episodes.size))
            episodes.mapTo(rows) {
                // Every episode row carries the same player state; the adapter compares its
                // episodeId.
                Row.Episode(it, podcast, downloadStates[it.id] ?: AudioItem.DOWNLOAD_NONE, playerState)
            }
        }
        rowData.value = rows
    }

    override fun onCleared() {
        stateDisposable.dispose()
        super.onCleared()
    }
}
