package com.velrotor.reader

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.velrotor.reader.base.utils.L

/**
 * Follows whether the app is in the foreground (one of its screens started) or in the background,
 * as an observer of the process lifecycle (ProcessLifecycleOwner).
 */
class ForegroundBackgroundListener : LifecycleEventObserver {

    /**
     * False until the first ON_START; only this observer sets it.
     */
    var isInForeground = false
        private set

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Only start and stop change the state; pause and resume leave it as it is.
        when (event) {
            Lifecycle.Event.ON_START -> {
                isInForeground = true
                L.debug(TAG, "app in the foreground")
            }
            Lifecycle.Event.ON_STOP -> {
                isInForeground = false
                L.debug(TAG, "app in the background")
            }
            else -> Unit
        }
    }

    private companion object {
        const val TAG = "ForegroundBackground"
    }
}
