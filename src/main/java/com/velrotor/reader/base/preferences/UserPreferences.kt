package com.velrotor.reader.base.preferences

/**
 * The signed-in user's credentials and session.
 */
class UserPreferences
