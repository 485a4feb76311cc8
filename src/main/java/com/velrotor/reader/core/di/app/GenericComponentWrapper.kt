package com.velrotor.reader.core.di.app

import android.app.Application
import com.velrotor.reader.ArchiveSearchActivity

/** TEMP placeholder (the coordinator brings in the real GenericComponentWrapper). */
class GenericComponentWrapper private constructor() {
    companion object {
        fun obtainComponent(app: Application): GenericComponent = object : GenericComponent {
            override fun injectArchiveSearchActivity(activity: ArchiveSearchActivity) {}
        }
    }
}
