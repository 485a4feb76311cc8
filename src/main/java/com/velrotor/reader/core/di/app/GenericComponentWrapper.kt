package com.velrotor.reader.core.di.app

import android.app.Application

// TEMP placeholder (account group): the real GenericComponentWrapper comes with DaggerGenericComponent.
class GenericComponentWrapper {
    companion object {
        fun obtainComponent(app: Application): GenericComponent = object : GenericComponent {}
    }
}
