package com.velrotor.reader.base.audio.download

import android.net.Uri
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadRequest
import com.velrotor.reader.base.model.room.AudioItem
import com.velrotor.reader.base.preferences.AppPrefs
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import okhttp3.HttpUrl

/**
 * The audio downloads: reports each change of the download manager's downloads (AudioDownloadService hands
 * them to it). A download's id is the id of its audio item; its bytes are kept in the media cache under that id.
 */
class AudioDownloadTracker(downloadManager: DownloadManager) : DownloadManager.Listener {
    /**
     * Serialized so that emits from any thread reach subscribers in order.
     */
    private val changes = PublishSubject.create<Download>().toSerialized()

    init {
        // Added in the constructor and never removed, so the manager keeps this tracker
        // referenced.
        downloadManager.addListener(this)
    }

    /** Every change of a download. */
    fun downloads(): Observable<Download> = changes.hide()

    override fun onDownloadChanged(downloadManager: DownloadManager, download: Download, finalException: Exception?) {
        // A PublishSubject: a subscriber gets only the changes after it subscribes, not the
        // current downloads.
        changes.onNext(download)
    }

    companion object {
        /** The item's audio file URL: its url, resolved against the server's base URL. */
        fun audioUrl(item: AudioItem): String =
            HttpUrl.get(AppPrefs.getInstance().serverUrl).resolve(item.url)?.toString() ?: item.url

        /** The request for the audio of item id at url; its bytes are cached under the id. */
        fun downloadRequest(id: String, url: String): DownloadRequest =
            DownloadRequest.Builder(id, Uri.parse(url)).setCustomCacheKey(id).build()
    }
}
