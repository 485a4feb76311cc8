package com.velrotor.reader.base

import android.app.NotificationManager
import android.content.Context

/**
 * Holds the application context and the app-wide resource wrapper for code that has neither.
 */
class ContextHolder private constructor(val context: Context, @JvmField val appResources: AppResources) {

    companion object {
        /**
         * getInstance() before init() throws UninitializedPropertyAccessException; a second init()
         * replaces the holder.
         */
        private lateinit var instance: ContextHolder

        fun init(context: Context, appResources: AppResources) {
            // Keeps the application context rather than the one passed, so an activity passed in
            // is not held.
            instance = ContextHolder(context.applicationContext, appResources)
        }

        fun getInstance(): ContextHolder = instance
    }

    /** The system services, for code that has no context. */
    @JvmField
    val component = Services()

    inner class Services {
        fun notificationManager(): NotificationManager? = context.getSystemService(NotificationManager::class.java)
    }

    /** The resources of the user's language; the app has one set, the app resources. */
    val localResources: AppResources
        get() = appResources
}
