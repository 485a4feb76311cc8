package com.velrotor.reader.base.network

import android.app.Application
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
import java.util.concurrent.ConcurrentHashMap

/**
 * Downloads issues: the content package from the content server into the database, and the page and
 * article images into [Storage]. Downloads run one at a time on [DownloadService.DOWNLOAD_EXECUTOR];
 * the download state of each issue is kept for the process.
 */
class DownloadManager {
    private val contentApi
        get() = CoreComponentWrapper.getComponent(ContextHolder.getInstance().context as Application).getContentApi()

    fun getDownloadInfo(customer: String, catalog: Int): DownloadInfo? = downloads[key(customer, catalog)]

    /** Downloads the issue now, on the calling thread; true when all of it is stored. */
    @JvmOverloads
    fun download(item: ProvisionalItem, immediate: Boolean, includeSpreadFiles: Boolean, isExplicitlyRequested: Boolean = false): Boolean =
        run(item.customer, item.catalog, includeSpreadFiles)

    /** Starts the download in the background; true when it was started. */
    fun downloadItem(item: ProvisionalItem, reorder: Boolean, includeSpreadFiles: Boolean): Boolean =
        start(item.customer, item.catalog, includeSpreadFiles)

    fun startDownload(item: ProvisionalItem, reorder: Boolean, includeSpreadFiles: Boolean): Boolean =
        start(item.customer, item.catalog, includeSpreadFiles)

    fun startDownload(catalog: Catalog): Boolean = start(catalog.customer, catalog.catalogId, true)

    fun queueDownload(item: ProvisionalItem): Boolean = start(item.customer, item.catalog, true)

    fun queueCatalog(item: ProvisionalItem): Boolean = queueDownload(item)

    /** Downloads a stored issue again, now or in the background. */
    @JvmOverloads
    fun downloadCatalog(catalog: Catalog, immediateDownload: Boolean = true, isExplicitlyRequested: Boolean = false): Boolean =
        if (immediateDownload) run(catalog.customer, catalog.catalogId, true) else startDownload(catalog)

    fun isDownloading(): Boolean = downloads.values.any { it.status == STATUS_RUNNING }

    /** The running download stops after the file it is fetching. */
    fun pauseDownload(catalog: Catalog) {
        downloads[key(catalog.customer, catalog.catalogId)]?.let { it.status = STATUS_PAUSED }
    }

    fun resumeDownload(catalog: Catalog) {
        DownloadService.DOWNLOAD_EXECUTOR.execute { run(catalog.customer, catalog.catalogId, true) }
    }

    /** Starts every download that is neither done nor paused by the user again. */
    fun resumeDownloads() {
        downloads.values.filter { it.status != STATUS_DONE && it.status != STATUS_PAUSED }
            .forEach { info -> DownloadService.DOWNLOAD_EXECUTOR.execute { run(info.customer, info.catalogId, true) } }
    }

    /** Deletes the files and its entry in the database. */
    fun deleteCatalog(catalog: Catalog): Boolean {
        downloads.remove(key(catalog.customer, catalog.catalogId))
        Storage.getInstance().delete(catalog.folder)
        return DatabaseHelper.getInstance().deleteCatalog(catalog)
    }

    /** Stores the entry and articles now, then fetches its files in the background. */
    private fun start(customer: String, catalog: Int, includeSpreadFiles: Boolean): Boolean {
        val info = info(customer, catalog)
        info.status = STATUS_RUNNING
        val prepared = try {
            prepare(customer, catalog)
        } catch (e: Exception) {
            fail(info, e)
            return false
        }
        DownloadService.DOWNLOAD_EXECUTOR.execute { fetchFiles(info, prepared, includeSpreadFiles) }
        return true
    }

    private fun run(customer: String, catalogId: Int, includeSpreadFiles: Boolean): Boolean {
        val info = info(customer, catalogId)
        info.status = STATUS_RUNNING
        return try {
            fetchFiles(info, prepare(customer, catalogId), includeSpreadFiles)
        } catch (e: Exception) {
            fail(info, e)
        }
    }

    /** Fetches the content package and stores the issue, still partial, and its articles. */
    private fun prepare(customer: String, catalogId: Int): Pair<Catalog, List<Article>> {
        val response = contentApi.getCatalog(customer, catalogId).execute()
        if (!response.isSuccessful) throw HttpException(response.code(), response.message())
        val json = JSONObject(response.body()!!.string())
        val catalog = Catalog.fromJson(json)
        catalog.partialContent = PartialContent.Partial
        val database = DatabaseHelper.getInstance()
        database.saveCatalog(catalog)
        val articles = json.optJSONArray("articles")?.let { array ->
            (0 until array.length()).map { Article.fromJson(array.getJSONObject(it), catalog) }
        } ?: emptyList()
        database.saveArticles(catalog, articles)
        return catalog to articles
    }

    /** Fetches the page and article images that are not stored yet; the issue is complete after. */
    private fun fetchFiles(info: DownloadInfo, prepared: Pair<Catalog, List<Article>>, includeSpreadFiles: Boolean): Boolean {
        val (catalog, articles) = prepared
        return try {
            val files = mutableMapOf<String, String>()
            if (includeSpreadFiles) {
                catalog.pages.forEach { page -> page.imageUrl?.let { files[catalog.getPagePath(page.number)] = it } }
            }
            articles.flatMap { it.images }.forEach { image -> image.getUrl(false)?.let { files[image.getFileName(it)] = it } }
            for ((name, url) in files) {
                if (info.status == STATUS_PAUSED) return false
                if (!Storage.getInstance().exists(name)) fetch(url, name)
            }

            catalog.partialContent = if (includeSpreadFiles) PartialContent.Full else PartialContent.Partial
            catalog.isDownloaded = true
            catalog.isAvailable = true
            DatabaseHelper.getInstance().saveCatalog(catalog)
            info.status = STATUS_DONE
            true
        } catch (e: Exception) {
            fail(info, e)
        }
    }

    private fun fail(info: DownloadInfo, e: Exception): Boolean {
        L.warn(TAG, "download of ${info.customer}/${info.catalogId} failed: $e")
        if (info.status != STATUS_PAUSED) info.status = STATUS_FAILED
        return false
    }

    private fun fetch(url: String, name: String) {
        val response = contentApi.download(url).execute()
        if (!response.isSuccessful) throw HttpException(response.code(), response.message())
        response.body()!!.byteStream().use { Storage.getInstance().save(it, name) }
    }

    private fun info(customer: String, catalog: Int): DownloadInfo =
        downloads.getOrPut(key(customer, catalog)) { DownloadInfo(customer, catalog, STATUS_RUNNING) }

    companion object {
        private const val TAG = "DownloadManager"
        const val STATUS_RUNNING = 190
        const val STATUS_PAUSED = 192
        const val STATUS_DONE = 200
        const val STATUS_FAILED = 500

        private val downloads = ConcurrentHashMap<String, DownloadInfo>()

        private fun key(customer: String, catalog: Int) = "$customer/$catalog"
    }
}
