package com.velrotor.reader.mvvm.core.viewmodel

import androidx.lifecycle.ViewModel

/**
 * Base of the app's view models; T is the state it offers its screen.
 */
abstract class BaseViewModel<T> : ViewModel() {
    /** What shows the view model's errors on its screen, handed on to the audio player; none is set yet. */
    var dialogHelper: Any? = null
}
