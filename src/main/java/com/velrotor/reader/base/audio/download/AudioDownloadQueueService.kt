package com.velrotor.reader.base.audio.download

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.velrotor.reader.base.audio.AudioRepository
import com.velrotor.reader.base.database.VelrotorDatabase
import com.velrotor.reader.base.model.room.AudioItem
import com.velrotor.reader.base.utils.L
import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import com.velrotor.reader.base.di.CoreComponentWrapper
import javax.inject.Inject

/**
 * Works off the download queue kept in the database: every audio item queued for download goes to
 * AudioDownloadService. Then it stops.
 */
class AudioDownloadQueueService : Service() {

    @Inject
    lateinit var velrotorDatabase: VelrotorDatabase

    @Inject
    lateinit var audioRepository: AudioRepository

    private var work: Disposable? = null

    override fun onCreate() {
        super.onCreate()
        CoreComponentWrapper.getComponent(application).injectAudioDownloadQueueService(this)
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A new start drops the previous pass; stopSelf with the newest startId then covers both.
        work?.dispose()
        work = Completable.fromAction {
            velrotorDatabase.audioItemDao().getByDownloadState(AudioItem.DOWNLOAD_QUEUED).forEach {
                // A queued item is sent again on every pass until its download state changes
                // elsewhere.
                AudioDownloadService.startDownload(this, it.id, AudioDownloadTracker.audioUrl(it))
            }
        }.subscribeOn(Schedulers.io())
            .subscribe({ stopSelf(startId) }, {
                L.log(TAG, "Download queue not worked off: $it")
                stopSelf(startId)
            })
        // Not restarted after the process is killed; the queue stays in the database for the next
        // start.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        work?.dispose()
        super.onDestroy()
    }

    private companion object {
        const val TAG = "AudioDownloadQueue"
    }
}
