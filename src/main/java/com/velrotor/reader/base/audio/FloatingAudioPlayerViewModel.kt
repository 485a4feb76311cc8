package com.velrotor.reader.base.audio

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel

/**
 * State of the floating mini player: whether the full player (the bottom sheet) is open over it.
 */
class FloatingAudioPlayerViewModel : BaseViewModel<Any>() {
    /**
     * Starts closed. Setting value off the main thread throws IllegalStateException.
     */
    private val open = MutableLiveData(false)

    val playerOpen: LiveData<Boolean>
        get() = open

    fun openPlayer() {
        open.value = true
    }

    fun closePlayer() {
        open.value = false
    }
}
