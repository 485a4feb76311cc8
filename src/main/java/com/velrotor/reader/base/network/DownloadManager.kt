package com.velrotor.reader.base.network

import android.app.Application
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.base.exception.HttpException
import com.velrotor.reader.base.model.AbstractCatalogData.PartialContent
import com.velrotor.reader.base.model.Article
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.model.DownloadInfo
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem
import com.velrotor.reader.base.utils.L
import com.velrotor.reader.base.utils.storage.Storage
import org.json.JSONObject

/**
 * Downloads issues: the content package from the content server into the database, and the page and
 * article images into [Storage]. Downloads run one at a time on [DownloadService.DOWNLOAD_EXECUTOR];
 * the download state of each issue is kept in the database, so it outlasts the process. Progress goes
 * out as local broadcasts: [ACTION_PAGE_DOWNLOADED] after each page, [ACTION_DOWNLOAD_STATUS] when a
 * download starts, pauses, fails and ends.
 */
class DownloadManager {
    private val core
        get() = CoreComponentWrapper.getComponent(ContextHolder.getInstance().context as Application)
    private val contentApi
        get() = core.getContentApi()

    fun getDownloadInfo(customer: String, catalog: Int): DownloadInfo? = DatabaseHelper.getInstance().getDownloadInfo(customer, catalog)

    /** Downloads the issue now, on the calling thread; true when all of it is stored. */
    @JvmOverloads
    fun download(item: ProvisionalItem, immediate: Boolean, includeSpreadFiles: Boolean, isExplicitlyRequested: Boolean = false): Boolean =
        run(item.customer, item.catalog, includeSpreadFiles)

    /** Starts the download in the background; true when it was started. */
    fun downloadItem(item: ProvisionalItem, reorder: Boolean, includeSpreadFiles: Boolean): Boolean =
        start(item.customer, item.catalog, includeSpreadFiles)

    fun startDownload(catalog: Catalog): Boolean = start(catalog.customer, catalog.catalogId, true)

    fun queueDownload(item: ProvisionalItem): Boolean = start(item.customer, item.catalog, true)

    /** Downloads a stored issue again, now or in the background. */
    @JvmOverloads
    fun downloadCatalog(catalog: Catalog, immediateDownload: Boolean = true, isExplicitlyRequested: Boolean = false): Boolean =
        if (immediateDownload) run(catalog.customer, catalog.catalogId, true) else startDownload(catalog)

    fun isDownloading(): Boolean = DatabaseHelper.getInstance().getDownloadInfos().any { it.status == STATUS_RUNNING }

    /** The running download stops after the file it is fetching. */
    fun pauseDownload(catalog: Catalog) {
        getDownloadInfo(catalog.customer, catalog.catalogId)?.let { setStatus(it, STATUS_PAUSED) }
    }

    fun resumeDownload(catalog: Catalog) {
        DownloadService.DOWNLOAD_EXECUTOR.execute { run(catalog.customer, catalog.catalogId, true) }
    }

    /**
     * Starts every download that is neither done nor paused by the user again (also those a former
     * process left unfinished), unless it is done or paused by the time its turn comes.
     */
    fun resumeDownloads() {
        DatabaseHelper.getInstance().getDownloadInfos().filter { resumable(it) }.forEach { info ->
            DownloadService.DOWNLOAD_EXECUTOR.execute {
                if (resumable(getDownloadInfo(info.customer, info.catalogId))) run(info.customer, info.catalogId, true)
            }
        }
    }

    /** Deletes the files and its entry (with its download state) in the database. */
    fun deleteCatalog(catalog: Catalog): Boolean {
        Storage.getInstance().delete(catalog.folder)
        return DatabaseHelper.getInstance().deleteCatalog(catalog)
    }

    /** Stores the entry and articles now, then fetches its files in the background. */
    private fun start(customer: String, catalog: Int, includeSpreadFiles: Boolean): Boolean {
        val info = setStatus(DownloadInfo(customer, catalog, STATUS_RUNNING), STATUS_RUNNING)
        val prepared = try {
            prepare(customer, catalog, includeSpreadFiles)
        } catch (e: Exception) {
            fail(info, e)
            return false
        }
        DownloadService.DOWNLOAD_EXECUTOR.execute { fetchFiles(info, prepared, includeSpreadFiles) }
        return true
    }

    private fun run(customer: String, catalogId: Int, includeSpreadFiles: Boolean): Boolean {
        val info = setStatus(DownloadInfo(customer, catalogId, STATUS_RUNNING), STATUS_RUNNING)
        return try {
            fetchFiles(info, prepare(customer, catalogId, includeSpreadFiles), includeSpreadFiles)
        } catch (e: Exception) {
            fail(info, e)
        }
    }

    /**
     * Fetches the content package and stores the issue and its articles: Full when the whole
     * issue is to be stored, Partial for its articles only. It is entitled when the user was accepted for it;
     * a stored issue keeps the user's keep flag and page bookmark.
     */
    private fun prepare(customer: String, catalogId: Int, includeSpreadFiles: Boolean): Pair<Catalog, List<Article>> {
        val response = contentApi.getCatalog(customer, catalogId).execute()
        if (!response.isSuccessful) throw HttpException(response.code(), response.message())
        val json = JSONObject(response.body()!!.string())
        val catalog = Catalog.fromJson(json)
        catalog.partialContent = if (includeSpreadFiles) PartialContent.Full else PartialContent.Partial
        val database = DatabaseHelper.getInstance()
        val stored = database.getCatalog(customer, catalogId)
        if (stored != null) {
            catalog.isKept = stored.isKept
            catalog.setBookmark(Catalog.Bookmark.Page, stored.getBookmark(Catalog.Bookmark.Page))
        }
        catalog.setEntitled(stored?.hasEntitlement() == true ||
            core.getAuthenticateManager().isEntitled(customer, catalogId))
        database.saveCatalog(catalog)
        val articles = json.optJSONArray("articles")?.let { array ->
            (0 until array.length()).map { Article.fromJson(array.getJSONObject(it), catalog) }
        } ?: emptyList()
        database.saveArticles(catalog, articles)
        return catalog to articles
    }

    /**
     * Fetches the page and article images that are not stored yet (pages first); the issue is complete
     * after, and counts as downloaded when it is whole. A pause or delete stops it after the current file.
     */
    private fun fetchFiles(info: DownloadInfo, prepared: Pair<Catalog, List<Article>>, includeSpreadFiles: Boolean): Boolean {
        val (catalog, articles) = prepared
        return try {
            sendStatus(info, running = true, complete = false)
            val files = linkedMapOf<String, String>()
            if (includeSpreadFiles) {
                catalog.pages.forEach { page -> page.imageUrl?.let { files[catalog.getPagePath(page.number)] = it } }
            }
            val pageFiles = files.size
            articles.flatMap { it.images }.forEach { image -> image.getUrl(false)?.let { files[image.getFileName(it)] = it } }
            for ((index, file) in files.entries.withIndex()) {
                val status = getDownloadInfo(info.customer, info.catalogId)?.status
                if (status != STATUS_RUNNING) {
                    if (status == STATUS_PAUSED) sendStatus(info, running = false, complete = false)
                    return false
                }
                if (!Storage.getInstance().exists(file.key)) fetch(file.value, file.key)
                if (index < pageFiles) sendPageDownloaded(info, index + 1, pageFiles)
            }

            catalog.isDownloaded = includeSpreadFiles
            catalog.isAvailable = true
            DatabaseHelper.getInstance().saveCatalog(catalog)
            setStatus(info, STATUS_DONE)
            sendStatus(info, running = false, complete = true)
            true
        } catch (e: Exception) {
            fail(info, e)
        }
    }

    private fun fail(info: DownloadInfo, e: Exception): Boolean {
        L.warn(TAG, "download of ${info.customer}/${info.catalogId} failed: $e")
        if (getDownloadInfo(info.customer, info.catalogId)?.status != STATUS_PAUSED) setStatus(info, STATUS_FAILED)
        sendStatus(info, running = false, complete = false)
        return false
    }

    private fun resumable(info: DownloadInfo?) = info != null && info.status != STATUS_DONE && info.status != STATUS_PAUSED

    private fun setStatus(info: DownloadInfo, status: Int): DownloadInfo {
        info.status = status
        DatabaseHelper.getInstance().saveDownloadInfo(info)
        return info
    }

    private fun sendStatus(info: DownloadInfo, running: Boolean, complete: Boolean) =
        send(Intent(ACTION_DOWNLOAD_STATUS).putExtra("download_running", running).putExtra("download_complete", complete), info)

    private fun sendPageDownloaded(info: DownloadInfo, downloaded: Int, total: Int) =
        send(Intent(ACTION_PAGE_DOWNLOADED).putExtra("pages_downloaded", downloaded).putExtra("pages_total", total)
            .putExtra("success", true), info)

    private fun send(intent: Intent, info: DownloadInfo) {
        intent.putExtra("customer", info.customer).putExtra("catalog", info.catalogId)
        LocalBroadcastManager.getInstance(ContextHolder.getInstance().context).sendBroadcast(intent)
    }

    private fun fetch(url: String, name: String) {
        val response = contentApi.download(url).execute()
        if (!response.isSuccessful) throw HttpException(response.code(), response.message())
        response.body()!!.byteStream().use { Storage.getInstance().save(it, name) }
    }

    companion object {
        private const val TAG = "DownloadManager"
        const val STATUS_RUNNING = 190
        const val STATUS_PAUSED = 192
        const val STATUS_DONE = 200
        const val STATUS_FAILED = 500
        const val ACTION_PAGE_DOWNLOADED = "com.velrotor.reader.action.PAGE_DOWNLOADED"
        const val ACTION_DOWNLOAD_STATUS = "com.velrotor.reader.action.DOWNLOAD_STATUS"
    }
}
