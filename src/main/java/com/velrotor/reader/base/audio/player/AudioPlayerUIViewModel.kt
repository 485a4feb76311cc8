package com.velrotor.reader.base.audio.player

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.AudioPlayerHelper.AudioPlayerState
import com.velrotor.reader.base.audio.AudioRepository
import com.velrotor.reader.base.model.room.AudioItem
import com.velrotor.reader.base.model.room.Podcast
import com.velrotor.reader.base.navigator.Navigator
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The player's screen: what plays, from which podcast, in which state, and the player's controls.
 */
class AudioPlayerUIViewModel(
    private val audioRepository: AudioRepository,
    private val audioPlayerHelper: AudioPlayerHelper,
    private val navigator: Navigator
) : BaseViewModel<Any>() {

    /**
     * Starts at Idle so an observer gets a state before the player's first emission.
     */
    private val stateData = MutableLiveData<AudioPlayerState>(AudioPlayerState.Idle)
    private val currentItemData = MutableLiveData<AudioItem?>(null)
    private val podcastData = MutableLiveData<Podcast?>(null)
    private var shownItemId: String? = null
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Subscribed for the view model's whole life and disposed in onCleared. onState may run on
     * whatever thread state() emits on, hence postValue throughout.
     */
    private val stateDisposable: Disposable = audioPlayerHelper.state().subscribe { onState(it) }

    val state: LiveData<AudioPlayerState>
        get() = stateData
    val currentItem: LiveData<AudioItem?>
        get() = currentItemData
    /** The podcast of the current item, when it is an episode of a stored podcast. */
    val podcast: LiveData<Podcast?>
        get() = podcastData

    /** Position in the current item, in ms. */
    fun getPosition(): Long = audioPlayerHelper.getPosition()

    fun getDuration(): Long = audioPlayerHelper.getDuration()

    fun playPause() = audioPlayerHelper.togglePlayPause()

    fun skipForward() = audioPlayerHelper.skipForward()

    fun skipBack() = audioPlayerHelper.skipBack()

    fun next() = audioPlayerHelper.next()

    fun stop() = audioPlayerHelper.stop()

    private fun onState(state: AudioPlayerState) {
        val item = audioPlayerHelper.getCurrentAudioItem()
        stateData.postValue(state)
        // Only a change of item posts the item and reloads its podcast; a change of state alone
        // posts just the state. A null item at start matches the null shownItemId and posts
        // nothing more.
        if (item?.id != shownItemId) {
            shownItemId = item?.id
            currentItemData.postValue(item)
            val podcastId = item?.podcastId
            if (podcastId == null) {
                podcastData.postValue(null)
            } else {
                // Runs on scope, which onCleared cancels, so the lookup stops with the view model.
                scope.launch {
                    podcastData.postValue(audioRepository.getPodcastWithEpisodes(podcastId)?.podcast)
                }
            }
        }
    }

    override fun onCleared() {
        // Disposed before the scope is cancelled, so no onState launches a lookup after the
        // cancel.
        stateDisposable.dispose()
        scope.cancel()
        super.onCleared()
    }
}
