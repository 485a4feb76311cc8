package com.velrotor.reader.base.tracking

import com.velrotor.reader.base.utils.L

/**
 * The app's usage tracking. It records nothing until the user's consent switches it on.
 */
object TrackingUtilities {
    private const val TAG = "Tracking"

    var isTrackingEnabled = false

    fun trackScreenView(name: String) {
        if (isTrackingEnabled) {
            L.log(TAG, "screen view: $name")
        }
    }
}
