package com.velrotor.reader.audio.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.velrotor.reader.base.audio.AudioRepository
import com.velrotor.reader.base.audio.utils.AudioPlayerManager
import com.velrotor.reader.base.model.room.AudioItem
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.launch

/**
 * The narrated articles (audio items) of one issue, and playing one of them.
 */
class KioskNarratedArticleViewModel(
    private val repository: AudioRepository,
    private val manager: AudioPlayerManager
) : BaseViewModel<List<AudioItem>>() {

    private val itemData = MutableLiveData<List<AudioItem>>()
    private var disposable: Disposable? = null

    /** The narrated articles; empty when it has none or they can't be read. */
    val items: LiveData<List<AudioItem>>
        get() = itemData

    /** Loads the narrated articles of the issue customer/catalog once. */
    fun load(customer: String, catalog: Int) {
        if (disposable != null) {
            return
        }
        disposable = repository.getAudioTracks(customer, catalog)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ itemData.value = it }, { itemData.value = emptyList() })
    }

    /** Plays item from where the user stopped and shows the player. */
    fun play(item: AudioItem) {
        viewModelScope.launch {
            manager.playAudio(item, showPlayer = true)
        }
    }

    override fun onCleared() {
        disposable?.dispose()
        super.onCleared()
    }
}
