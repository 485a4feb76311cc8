/*
 * Builds one CoreComponent the first time it is asked for and hands that same component to every
 * later caller.
 */
package com.velrotor.reader.base.di

import android.app.Application

class CoreComponentWrapper private constructor() {

    private fun buildComponent(
        app: Application
    ) {
        component = DaggerCoreComponent.builder()
            .setApplication(app)
            .build()
    }

    /**
     * Set only by buildComponent, which runs before the wrapper is published, so it is non-null
     * whenever getWrapper returns.
     */
    private var component: CoreComponent? = null

    companion object {
        @Volatile
        private var instance: CoreComponentWrapper? = null

        fun getWrapper(
            app: Application,
        ): CoreComponentWrapper {
            // Double-checked locking: the unlocked read skips the lock once set, and the second
            // check under the lock stops two threads from both building. Only the first call's app
            // is used.
            if (instance == null) {
                synchronized(CoreComponentWrapper::class) {
                    if (instance == null) {
                        instance = CoreComponentWrapper().also {
                            it.buildComponent(app)
                        }
                    }
                }
            }
            return instance!!
        }

        fun getComponent(
            app: Application,
        ): CoreComponent {
            return getWrapper(app).component!!
        }
    }
}
