package com.velrotor.reader.base

import android.app.Application
import com.velrotor.reader.base.utils.VolatileResources

/**
 * The app's resources as its screens read them: values that may change at run time come from
 * [VolatileResources].
 */
open class AppResources(private val application: Application, private val volatileResources: VolatileResources) {

    fun getString(id: Int): String = volatileResources.getString(id)

    fun getBoolean(id: Int): Boolean = volatileResources.getBoolean(id)
}
