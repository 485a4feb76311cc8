package com.velrotor.reader.core.di.app

import com.velrotor.reader.ArchiveSearchActivity

/** TEMP placeholder (the coordinator brings in the real GenericComponent). */
interface GenericComponent {
    fun injectArchiveSearchActivity(activity: ArchiveSearchActivity)
}
