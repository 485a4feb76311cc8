package com.velrotor.reader

import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.utils.AudioPlayerManager
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel

/**
 * The view model of the content screens (DynamicActivity): the app's audio player, for articles
 * that can be listened to.
 */
class DynamicActivityViewModel(
    val audioPlayerManager: AudioPlayerManager,
    val audioPlayerHelper: AudioPlayerHelper
) : BaseViewModel<Unit>()
