package com.velrotor.reader.audio.universe

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.audio.AudioRepository
import com.velrotor.reader.base.model.room.PodcastWithEpisodes
import com.velrotor.reader.base.navigator.Navigator
import com.velrotor.reader.base.preferences.AudioPreferences
import com.velrotor.reader.base.utils.AppConfig
import com.velrotor.reader.base.utils.android.getAudioFeedId
import com.velrotor.reader.base.utils.android.getAudioFeedName
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

/**
 * The audio universe: the podcasts of the app's audio feed (the "audio" block of the configuration),
 * led by "my audio" when asked for; or, when the screen names a stored podcast, that podcast.
 */
class AudioUniverseViewModel(
    private val repository: AudioRepository,
    private val preferences: AudioPreferences,
    private val resources: AppResources,
    private val navigator: Navigator
) : BaseViewModel<List<AudioUniverseViewModel.Entry>>() {

    /**
     * Rows in order: MyAudio first when asked for, then one PodcastEntry per podcast, sorted by
     * title.
     */
    sealed class Entry {
        /** The user's own audio: what plays and what is up next. */
        object MyAudio : Entry()
        class PodcastEntry(val podcast: PodcastWithEpisodes) : Entry()
    }

    private val entryData = MutableLiveData<List<Entry>>()
    private val loadingData = MutableLiveData(false)
    private val messageData = MutableLiveData<String?>()
    private val podcastData = MutableLiveData<String?>()
    private var started = false

    val entries: LiveData<List<Entry>>
        get() = entryData
    val loading: LiveData<Boolean>
        get() = loadingData
    /** What to tell the user instead of the list (no connection, no podcasts), or null. */
    val message: LiveData<String?>
        get() = messageData
    /** The id of the podcast the screen is to show, once it is known to be stored. */
    val openPodcast: LiveData<String?>
        get() = podcastData

    /** Loads once: the feed's podcasts (stored, then fresh from the server) and the podcast podcastId if any. */
    fun load(podcastId: String?, showMyAudio: Boolean) {
        // A view model loads only once. A later call with another podcastId or showMyAudio is
        // ignored, so a recreated screen keeps what it has.
        if (started) {
            return
        }
        started = true
        // Without an "audio" block, the feed name and id are empty strings and the repository is
        // still asked for them.
        val audio = AppConfig.getInstance().getConfig().optJSONObject("audio")
        val feedName = audio?.getAudioFeedName().orEmpty()
        val feedId = audio?.getAudioFeedId().orEmpty()
        loadingData.value = true
        viewModelScope.launch {
            // Checked before the feed, so a podcast that is already stored opens without waiting
            // for the server. An id that is not stored is not opened here.
            if (!podcastId.isNullOrBlank() && repository.getPodcastWithEpisodes(podcastId) != null) {
                podcastData.value = podcastId
            }
            // collect returns only when the flow ends or fails. Each emission replaces the whole
            // list, so loading stays true until the last one.
            repository.getPodcasts(feedName, feedId)
                .catch {
                    // A failure also drops podcasts shown by earlier emissions, leaving only "my
                    // audio" (if asked for) beside the message.
                    entryData.value = if (showMyAudio) listOf(Entry.MyAudio) else emptyList()
                    messageData.value = resources.getString(R.string.audio_universe_error)
                }
                .collect { podcasts ->
                    val list = mutableListOf<Entry>()
                    if (showMyAudio) {
                        list.add(Entry.MyAudio)
                    }
                    // sortedBy is stable, so podcasts with the same title keep the repository's
                    // order.
                    podcasts.sortedBy { it.podcast.title }.mapTo(list) { Entry.PodcastEntry(it) }
                    entryData.value = list
                    // Only podcasts count: with "my audio" alone in the list, the empty message is
                    // still shown.
                    messageData.value = if (podcasts.isEmpty()) resources.getString(R.string.audio_universe_empty) else null
                }
            loadingData.value = false
            // Checked again because the fresh load may have stored the podcast. It is skipped when
            // the id is already set, so observers don't get it twice.
            if (podcastData.value == null && !podcastId.isNullOrBlank() &&
                repository.getPodcastWithEpisodes(podcastId) != null
            ) {
                podcastData.value = podcastId
            }
        }
    }

    /** Opens the podcast in the audio universe screen. */
    fun onPodcastClicked(podcastId: String) {
        navigator.openPodcast(podcastId)
    }
}
