package com.velrotor.reader.base.authenticate

/**
 * What a user validation is for, given to the server as its key.
 */
sealed class ValidationSource(private val value: String) {

    /**
     * The string sent as validate's source field.
     */
    fun getValue(): String = value

    /** Opening the RSS feeds. */
    object Rss : ValidationSource("rss")
}
