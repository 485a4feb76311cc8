package com.velrotor.reader.audio.universe.queue

import com.velrotor.reader.R
import com.velrotor.reader.audio.universe.AudioScreenActivity
import com.velrotor.reader.audio.universe.di.buildAudioComponent

/**
 * The user's own audio ("my audio"): what plays and what is up next.
 */
class AudioQueueActivity : AudioScreenActivity(R.string.audio_queue_title) {

    override fun injectDependencies() {
        buildAudioComponent(application).injectAudioQueueActivity(this)
    }

    /**
     * The queue screen takes no arguments.
     */
    override fun createFragment() = AudioQueueFragment()
}
