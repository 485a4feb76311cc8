package com.velrotor.reader.base.network

/**
 * The direction in which issues are listed from a date, with the server's token for it.
 */
sealed class ApiDateDirections(val value: String) {
    /** Issues on or after the date, the nearest ones, newest first. */
    object FUTURE : ApiDateDirections("newer")

    /** Issues on or before the date, newest first. */
    object PAST : ApiDateDirections("older")
}
