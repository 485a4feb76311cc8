/*
 * Lazily builds one process-wide Dagger GenericComponent on top of the core component and hands it
 * out through the companion methods.
 */
package com.velrotor.reader.core.di.app

import android.app.Application
import com.velrotor.reader.base.di.CoreComponentWrapper

class GenericComponentWrapper private constructor() {

    private var component: GenericComponent? = null

    private fun buildComponent(application: Application) {
        component = DaggerGenericComponent.builder()
            .coreComponent(CoreComponentWrapper.getComponent(application))
            .build()
    }

    companion object {
        /**
         * Volatile together with the second null check inside the lock means only one wrapper is
         * built, even when several threads race past the first check.
         */
        @Volatile
        private var instance: GenericComponentWrapper? = null

        fun obtainComponent(app: Application): GenericComponent {
            return getOrCreateWrapper(app).component!!
        }

        fun getOrCreateWrapper(app: Application): GenericComponentWrapper {
            if (instance == null) {
                synchronized(GenericComponentWrapper::class) {
                    if (instance == null) {
                        // also runs buildComponent before the wrapper is assigned, so
                        // obtainComponent never sees a null component; Application arguments after
                        // the first call are ignored.
                        instance = GenericComponentWrapper().also {
                            it.buildComponent(app)
                        }
                    }
                }
            }
            return instance!!
        }
    }
}
