package com.velrotor.reader.base.authenticate

/**
 * The server refused the user access. The message is shown to the user; without one the screens
 * ask the user to sign in.
 */
class AuthenticationException @JvmOverloads constructor(message: String? = null) : Exception(message)
