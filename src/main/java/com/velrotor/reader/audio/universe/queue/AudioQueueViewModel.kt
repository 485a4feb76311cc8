package com.velrotor.reader.audio.universe.queue

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.AudioPlayerHelper.AudioPlayerState
import com.velrotor.reader.base.audio.AudioRepository
import com.velrotor.reader.base.audio.utils.AudioPlayerManager
import com.velrotor.reader.base.model.room.AudioItem
import com.velrotor.reader.base.preferences.AudioPreferences
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.launch

/**
 * The player's queue: the item that plays (or is paused) and the items up next, which can be played
 * at once or taken out.
 */
class AudioQueueViewModel(
    private val appResources: AppResources,
    private val audioPreferences: AudioPreferences,
    private val audioRepository: AudioRepository,
    private val audioPlayerHelper: AudioPlayerHelper,
    private val audioPlayerManager: AudioPlayerManager
) : BaseViewModel<List<AudioItem>>() {

    private val currentData = MutableLiveData<AudioItem?>(null)
    private val playingData = MutableLiveData(false)
    private val queueData = MutableLiveData<List<AudioItem>>(emptyList())
    private val disposables = CompositeDisposable()

    /**
     * Subscribed at construction and disposed in onCleared.
     */
    init {
        disposables.add(audioPlayerHelper.state().observeOn(AndroidSchedulers.mainThread()).subscribe {
            // The item comes from the helper on every state; the state only tells whether it
            // plays.
            currentData.value = audioPlayerHelper.getCurrentAudioItem()
            // Only Playing counts; paused, idle and other states show play.
            playingData.value = it is AudioPlayerState.Playing
        })
        disposables.add(audioPlayerHelper.queue().observeOn(AndroidSchedulers.mainThread()).subscribe {
            queueData.value = it
        })
    }

    /** The item that plays or is paused; null when the player is stopped. */
    val current: LiveData<AudioItem?>
        get() = currentData
    val playing: LiveData<Boolean>
        get() = playingData
    /** The items up next, in order. */
    val queue: LiveData<List<AudioItem>>
        get() = queueData

    fun playPause() = audioPlayerHelper.togglePlayPause()

    /** Plays item now; it leaves the queue. */
    fun play(item: AudioItem) {
        viewModelScope.launch {
            audioPlayerManager.playAudio(item)
        }
    }

    /**
     * Removes by id.
     */
    fun remove(item: AudioItem) = audioPlayerHelper.removeFromQueue(item.id)

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }
}
