package com.velrotor.reader.base.preferences

import android.app.Application

/**
 * Audio player settings and state.
 */
class AudioPreferences(private val application: Application)
