package com.velrotor.reader.base.network

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.di.CoreComponentWrapper
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import javax.inject.Inject

/**
 * Keeps the app's issue downloads going in the background: a start resumes the unfinished ones.
 */
class DownloadService : Service() {
    @Inject
    lateinit var authenticateManager: AuthenticateManager

    override fun onCreate() {
        super.onCreate()
        CoreComponentWrapper.getComponent(application).injectDownloadService(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Each start queues every resumable download again.
        DownloadManager().resumeDownloads()
        // The service is not restarted after the process is killed; the next start resumes the
        // downloads.
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * One thread for the whole process: the tasks queued on it run one at a time, in order.
     */
    companion object {
        /** Runs the downloads one after another. */
        @JvmField
        val DOWNLOAD_EXECUTOR: Executor = Executors.newSingleThreadExecutor()
    }
}
