package com.velrotor.reader.base.audio.download

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.AudioRepository
import com.velrotor.reader.base.di.CoreComponentWrapper
import javax.inject.Inject

/**
 * Keeps the app running while audio downloads run, and takes download requests as intents (ACTION_DOWNLOAD
 * with the item id and the URL). It stops itself when no download is left.
 */
class AudioDownloadService : Service(), DownloadManager.Listener {

    @Inject
    lateinit var downloadManager: DownloadManager

    @Inject
    lateinit var audioPlayerHelper: AudioPlayerHelper

    @Inject
    lateinit var audioRepository: AudioRepository

    private var listening = false

    override fun onCreate() {
        super.onCreate()
        CoreComponentWrapper.getComponent(application).injectAudioDownloadService(this)
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent or another action adds nothing; the service only checks whether it is
        // idle.
        if (intent?.action == ACTION_DOWNLOAD) {
            val id = intent.getStringExtra(EXTRA_ID)
            val url = intent.getStringExtra(EXTRA_URL)
            // A request missing the id or the URL is dropped without a message.
            if (id != null && url != null) {
                downloadManager.addDownload(AudioDownloadTracker.downloadRequest(id, url))
            }
        }
        // Listener is added once per instance, though onStartCommand runs for every start.
        if (!listening) {
            downloadManager.addListener(this)
            listening = true
        }
        // Stops at once when the manager has no downloads, for example after a request was
        // dropped.
        stopWhenIdle()
        return START_NOT_STICKY
    }

    override fun onDownloadChanged(downloadManager: DownloadManager, download: Download, finalException: Exception?) {
        // Every change, including completion or failure, checks again; the last download ending
        // stops the service.
        stopWhenIdle()
    }

    override fun onDestroy() {
        // Removed only if it was added, since the service can be destroyed before any start.
        if (listening) {
            downloadManager.removeListener(this)
        }
        super.onDestroy()
    }

    private fun stopWhenIdle() {
        if (downloadManager.currentDownloads.isEmpty()) {
            stopSelf()
        }
    }

    companion object {
        /**
         * Read back in onStartCommand; startDownload and it must use the same keys.
         */
        const val ACTION_DOWNLOAD = "com.velrotor.reader.audio.DOWNLOAD"
        const val EXTRA_ID = "audio_item_id"
        const val EXTRA_URL = "audio_item_url"

        /** Starts the service downloading the audio of item id from url. */
        fun startDownload(context: Context, id: String, url: String) {
            context.startService(
                Intent(context, AudioDownloadService::class.java)
                    .setAction(ACTION_DOWNLOAD)
                    .putExtra(EXTRA_ID, id)
                    .putExtra(EXTRA_URL, url)
            )
        }
    }
}
