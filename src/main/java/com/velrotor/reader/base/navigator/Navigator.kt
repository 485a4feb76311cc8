package com.velrotor.reader.base.navigator

import android.app.Application

/**
 * Opens the app's screens from code that has no activity at hand.
 */
class Navigator(private val application: Application)
