/*
 * Runs as a started, never-bound Android service that turns each incoming intent action into one
 * call on the injected audio player helper. Its fields are injected in onCreate, which the system
 * runs before the first onStartCommand, so the helper is ready when the first command arrives. On
 * that first command it also subscribes to the player's state stream, and it releases that single
 * subscription in onDestroy.
 */
package com.velrotor.reader.base.audio.utils

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.AudioRepository
import com.velrotor.reader.base.navigator.Navigator
import io.reactivex.disposables.Disposable
import com.velrotor.reader.base.di.CoreComponentWrapper
import javax.inject.Inject

/**
 * Keeps the app running while audio plays, and takes the player's commands (play, pause, next, stop) as
 * intent actions. It stops itself when the player stops.
 */
class AudioStreamingService : Service() {

    @Inject
    lateinit var audioPlayerHelper: AudioPlayerHelper

    @Inject
    lateinit var navigator: Navigator

    @Inject
    lateinit var audioRepository: AudioRepository

    private var stateDisposable: Disposable? = null

    override fun onCreate() {
        super.onCreate()
        CoreComponentWrapper.getComponent(application).injectAudioStreamingService(this)
    }

    /**
     * Returning null refuses every bind, so the service is reached only through start intents.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent or an action matching none of the four constants calls nothing on the
        // player, yet still reaches the subscription step below.
        when (intent?.action) {
            ACTION_PLAY -> audioPlayerHelper.resume()
            ACTION_PAUSE -> audioPlayerHelper.pause()
            ACTION_NEXT -> audioPlayerHelper.next()
            ACTION_STOP -> audioPlayerHelper.stop()
        }
        // The null check keeps one subscription across repeated start commands; without it each
        // command would add another observer calling stopSelf.
        if (stateDisposable == null) {
            stateDisposable = audioPlayerHelper.state()
                .filter { it == AudioPlayerHelper.AudioPlayerState.Idle }
                .subscribe { stopSelf() }
        }
        // If the system kills the process, the service is not recreated until a new start intent
        // arrives.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        stateDisposable?.dispose()
        stateDisposable = null
        super.onDestroy()
    }

    companion object {
        const val ACTION_PLAY = "com.velrotor.reader.audio.PLAY"
        const val ACTION_PAUSE = "com.velrotor.reader.audio.PAUSE"
        const val ACTION_NEXT = "com.velrotor.reader.audio.NEXT"
        const val ACTION_STOP = "com.velrotor.reader.audio.STOP"
    }
}
