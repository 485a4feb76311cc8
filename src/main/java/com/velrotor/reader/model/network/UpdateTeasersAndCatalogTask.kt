/*
 * Checks whether newer teaser data exists for the provisional item's catalog and, if so, asks the
 * teaser repository to update it, yielding a Single of an Int bit mask. The teaser version stored
 * in the database is compared with the item's content version. A stored version of zero, or no
 * newer content, ends early with 0. When the repository reports a higher version, a Full stored
 * catalog may be stripped of blank pages, is saved and queued for download, and the shared article
 * data holder is cleared. In that case bit 2 is set in the result.
 */
package com.velrotor.reader.model.network

import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.AbstractCatalogData
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem
import com.velrotor.reader.base.network.DownloadManager
import com.velrotor.reader.base.network.repository.TeaserRepository
import com.velrotor.reader.base.utils.ArticleDataHolder
import com.velrotor.reader.base.utils.Logging
import io.reactivex.Single

class UpdateTeasersAndCatalogTask(
    private val provisional: ProvisionalItem,
    private val teaserRepository: TeaserRepository
) {
    /**
     * Resolved on first use, so the singleton is fetched only once checkForUpdates reads it.
     */
    private val db: DatabaseHelper by lazy { DatabaseHelper.getInstance() }

    private fun logBlankPages(catalogData: Catalog) {
        // removeBlankPages runs only when hasBlankPages is true, and the line is logged only when
        // it returns true.
        if (catalogData.hasBlankPages() && catalogData.removeBlankPages()) {
            Logging.debug(this, "Some blank pages removed")
        }
    }

    private val database: DatabaseHelper
        get() = db

    private fun saveAndDownload(catalogData: Catalog) {
        DatabaseHelper.getInstance().saveCatalog(catalogData)
        DownloadManager().downloadCatalog(catalogData)
        ArticleDataHolder.getInstance().clear()
    }

    fun checkForUpdates(): Single<Int> {
        val customer = provisional.customer
        val catalogId = provisional.catalog

        val version = database.getTeaserVersion(customer, catalogId)
        // A stored version of 0 yields 0 without calling the repository.
        if (version == 0) {
            return Single.just(0)
        }

        val contentVersion = provisional.contentVersion
        // Example: stored version 5 with content version 7 triggers the update, while content
        // version 5 or null yields 0.
        return if (contentVersion != null && contentVersion > version) {
            Logging.debug(this, "UpdateTeasersTask, catalog=$catalogId")
            try {
                Thread.sleep(2000)

                teaserRepository
                    .updateTeasers(customer, catalogId, version)
                    .map { newVersion ->
                        var dataMask = 0
                        if (newVersion > version) {
                            val catalogData =
                                database.getCatalog(customer, catalogId)
                            if (catalogData != null) {
                                if (catalogData.partialContent === AbstractCatalogData.PartialContent.Full) {
                                    // Blank pages are pruned only when the item's spread version
                                    // is newer than the stored catalog's, but a Full catalog is
                                    // saved and downloaded either way.
                                    if (provisional.spreadVersion > catalogData.spreadVersion) {
                                        logBlankPages(catalogData)
                                    }
                                    saveAndDownload(catalogData)
                                }
                            }

                            Logging.debug(this, "Teaser data updated from $version to $newVersion")

                            // Flag: catalog updated
                            dataMask = dataMask or 2
                            dataMask
                        } else {
                            Logging.debug(this, "No new teasers, version=$version")
                            dataMask
                        }
                    }
            } catch (e: Exception) {
                Logging.error(e, javaClass)
                Single.error(e)
            }
        } else {
            Single.just(0)
        }
    }
}
