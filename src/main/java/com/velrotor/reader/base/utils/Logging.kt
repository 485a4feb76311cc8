package com.velrotor.reader.base.utils

/**
 * Log for Kotlin code: the tag is taken from the caller (a String is used as it is, a class or any
 * other object gives its simple class name).
 */
object Logging {

    fun log(caller: Any, message: String) {
        L.log(tagOf(caller), message)
    }

    fun debug(caller: Any, message: String) {
        L.debug(tagOf(caller), message)
    }

    fun error(caller: Any, message: String, throwable: Throwable? = null) {
        L.error(tagOf(caller), message, throwable)
    }

    /**
     * The throwable's message becomes the log message; a throwable without a message logs an empty
     * one.
     */
    fun error(throwable: Throwable, caller: Class<*>) {
        error(caller, throwable.message.orEmpty(), throwable)
    }

    /**
     * A Class gives its own simple name, not "Class".
     */
    private fun tagOf(caller: Any): String = when (caller) {
        is String -> caller
        is Class<*> -> caller.simpleName
        else -> caller.javaClass.simpleName
    }
}
