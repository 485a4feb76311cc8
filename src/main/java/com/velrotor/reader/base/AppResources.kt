/*
 * Wraps the application's resources: strings, booleans, integers and colours go through
 * VolatileResources, while dimensions, raw values and plurals read the application Resources
 * directly.
 */
package com.velrotor.reader.base

import android.app.Application
import android.content.pm.ApplicationInfo
import android.content.res.Resources
import android.util.TypedValue
import com.velrotor.reader.base.utils.VolatileResources

/**
 * The app's resources as its screens read them: values that may change at run time come from
 * [VolatileResources].
 */
open class AppResources(private val application: Application, private val volatileResources: VolatileResources) {

    val resources: Resources
        get() = application.resources

    fun getString(id: Int): String = volatileResources.getString(id)

    fun getString(id: Int, vararg args: Any?): String = volatileResources.getString(id, *args)

    /**
     * Same lookup as getString(id, args); both pass the arguments on to VolatileResources.
     */
    fun getFormattedString(id: Int, vararg args: Any?): String = volatileResources.getString(id, *args)

    /** The string, or null when it is empty (not set for this app). */
    fun getOptionalString(id: Int): String? = getString(id).ifEmpty { null }

    fun getBoolean(id: Int): Boolean = volatileResources.getBoolean(id)

    fun getInteger(id: Int): Int = volatileResources.getInteger(id)

    fun getColor(id: Int): Int = volatileResources.getColor(id)

    fun getDimension(id: Int): Float = resources.getDimension(id)

    fun getDimensionPixelSize(id: Int): Int = resources.getDimensionPixelSize(id)

    fun getValue(id: Int, outValue: TypedValue, resolveRefs: Boolean) = resources.getValue(id, outValue, resolveRefs)

    /**
     * The Long is cut to Int, so counts beyond the Int range wrap.
     */
    fun getQuantityString(id: Int, quantity: Long): String = getQuantityString(id, quantity.toInt())

    /**
     * With no args the quantity doubles as the only format argument: quantity 3 and a string with
     * one number placeholder give that string with 3 filled in.
     */
    fun getQuantityString(id: Int, quantity: Int, vararg args: Any?): String =
        resources.getQuantityString(id, quantity, *(if (args.isEmpty()) arrayOf<Any?>(quantity) else args))

    /**
     * True when the installed app carries the debuggable flag.
     */
    fun isDebugBuild(): Boolean = application.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
}
