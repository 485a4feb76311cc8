/*
 * Decides whether a catalog item can be opened right away or must first be downloaded, then acts
 * on the answer. openOrStartDownloadTask launches one coroutine that reads the catalog on the IO
 * dispatcher and asks prepareDownload or startDownload for an integer status. A `when` on that
 * status then opens the article, hands off to the activity, retries authentication or shows a
 * toast. A single shared job in the companion object keeps a second call from starting while the
 * first coroutine is still active.
 */
package com.velrotor.reader

import android.content.Intent
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.authenticate.AuthenticationException
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem
import com.velrotor.reader.base.network.DownloadManager
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.base.utils.android.SystemUtil
import com.velrotor.reader.ui.ArticlesActivity
import com.velrotor.reader.utilities.android.ResourcesUtilities
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class OpenOrStartDownloadTask {
    companion object {
        /**
         * Shared by every caller through the companion, so it limits work to one running
         * open-or-download at a time in the process.
         */
        private var job: Job? = null
        fun getJob(): Job? {
            return job
        }

        fun setJob(task: Job?) {
            job = task
        }

        /**
         * Negative codes are failures, zero means the article is already present, and positive
         * codes mean a download was queued or is still needed.
         */
        private const val ERROR_DOWNLOADING = -3
        private const val ERROR_NO_CUSTOMER = -2
        private const val ERROR_AUTH = -1
        private const val ASSET_AVAILABLE = 0
        private const val NEEDS_UPDATE = 1
        private const val NEEDS_DOWNLOAD = 2

        fun openOrStartDownloadTask(
            baseActivity: BaseActivity,
            provisional: ProvisionalItem,
            articleRef: String?,
            reorderArticleToFront: Boolean,
            startingPage: Int,
            retryAuthIfFailed: Boolean
        ){
            val activeTask = getJob()
            // A call made while the previous task is active is silently dropped rather than
            // queued, so the caller gets no callback for it.
            if (activeTask?.isActive == true) return
            // launchWhenStarted suspends the block whenever the activity's lifecycle falls below
            // STARTED and resumes it when the lifecycle returns to STARTED.
            val newTask = baseActivity.lifecycleScope.launchWhenStarted{
                withContext(Dispatchers.IO) {
                    val dbHelper: DatabaseHelper = DatabaseHelper.getInstance()
                    val catalog: Catalog? = dbHelper.getCatalog(provisional.customer, provisional.catalog)
                    val authenticateManager = baseActivity.authenticateManager
                    // With the catalog stored locally, only a missing article triggers download
                    // work; without a catalog a full download is needed unless the activity blocks
                    // downloads.
                    val assetStatus = if (catalog != null) {
                        if (catalog.hasArticle(articleRef))
                            ASSET_AVAILABLE
                        else
                            prepareDownload(provisional, retryAuthIfFailed, authenticateManager)
                    } else {
                        if (baseActivity.isDownloadBlocked())
                            // When downloads are blocked, no request is made here; the
                            // NEEDS_DOWNLOAD branch passes the item to the activity's own
                            // startDownloadAndOpen on the main thread.
                            NEEDS_DOWNLOAD
                        else
                            startDownload(provisional, baseActivity.shouldIncludeSpreadFiles(provisional, articleRef), retryAuthIfFailed, authenticateManager)
                    }

                    when(assetStatus) {
                        // NEEDS_UPDATE also opens immediately. openArticle re-reads the catalog,
                        // so if the catalog is still absent nothing is opened and only the spinner
                        // is hidden.
                        ASSET_AVAILABLE, NEEDS_UPDATE -> {
                            openArticle(dbHelper, provisional, articleRef, baseActivity, reorderArticleToFront, startingPage )
                        }

                        NEEDS_DOWNLOAD -> {
                            withContext(Dispatchers.Main) {
                                baseActivity.startDownloadAndOpen(provisional, articleRef, reorderArticleToFront, startingPage, retryAuthIfFailed)
                            }
                        }

                        ERROR_AUTH -> {
                            handleAuthFail(retryAuthIfFailed, baseActivity, provisional, startingPage, articleRef, reorderArticleToFront)
                        }

                        ERROR_NO_CUSTOMER -> {
                            withContext(Dispatchers.Main) {
                                Toast.makeText(baseActivity, R.string.f2, Toast.LENGTH_SHORT).show()
                                baseActivity.showProgress(false)
                            }
                        }

                        ERROR_DOWNLOADING -> {
                            withContext(Dispatchers.Main) {
                                Toast.makeText(baseActivity, ResourcesUtilities.getString(R.string.G0), Toast.LENGTH_SHORT).show()
                                baseActivity.showProgress(false)
                            }
                        }

                        else -> { withContext(Dispatchers.Main) {
                                Toast.makeText(baseActivity, ResourcesUtilities.getString(R.string.G0), Toast.LENGTH_SHORT).show()
                                baseActivity.showProgress(false)
                            }
                        }
                    }
                }
            }
            // The job is stored only after launch, and the isActive check at entry depends on this
            // reference.
            setJob(newTask)

        }

        private suspend fun hideSpinner(baseActivity: BaseActivity) {
            withContext(Dispatchers.Main) {
                baseActivity.showProgress(false)
            }
        }

        /**
         * Without retry, the failure is shown with an empty message. With retry, it authenticates
         * again and reopens the item with retry set to false, so a second failure through openItem
         * is not retried again. This runs inside the caller's IO context.
         */
        private suspend fun handleAuthFail(retryAuthIfFailed: Boolean, baseActivity: BaseActivity, provisional: ProvisionalItem, startingPage: Int, articleRef: String?, reorderArticleToFront: Boolean) {
            if (!retryAuthIfFailed) {
                baseActivity.showAuthFailure(
                    provisional,
                    startingPage,
                    articleRef,
                    ""
                )
            } else {
                try {
                    val authenticateManager = baseActivity.authenticateManager
                    authenticateManager.authenticate(
                        provisional.customer,
                        provisional.catalog, "",
                        retryAuthIfFailed
                    )
                    baseActivity.openItem(
                        provisional,
                        articleRef,
                        reorderArticleToFront,
                        startingPage,
                        false
                    )
                    // On success it returns early and skips hideSpinner, leaving the spinner state
                    // to openItem.
                    return
                } catch (e: Exception) {
                    baseActivity.showAuthFailure(
                        provisional,
                        startingPage,
                        articleRef,
                        if (e is AuthenticationException) e.message
                        else ""
                    )
                }
                hideSpinner(baseActivity)
            }
        }

        /**
         * Chooses the screen by articleRef: null opens SpreadActivity with request code 1003, an
         * empty string opens ArticlesActivity, and any other value opens DynamicArticleActivity
         * for that ref; both article screens use request code 1002.
         */
        private suspend fun openArticle( databaseHelper: DatabaseHelper, provisional: ProvisionalItem, articleRef: String?, baseActivity: BaseActivity, reorderArticleToFront: Boolean, startingPage: Int) {
            val catalog = databaseHelper.getCatalog(provisional.customer, provisional.catalog)
            if (catalog != null) {
                if (articleRef == null) {
                    SpreadActivity.openForResult(
                        baseActivity,
                        catalog,
                        provisional,
                        startingPage,
                        1003
                    )
                    // On tablets the calling activity finishes after launching SpreadActivity, so
                    // its result returns to whatever activity lies below it.
                    if (SystemUtil.isTablet()) {
                        baseActivity.finish()
                    }
                } else {
                    if (articleRef.isEmpty()) {
                        val intent = Intent(
                            baseActivity,
                            ArticlesActivity::class.java
                        )
                        intent.putExtra(
                            "extra_customer",
                            catalog.customer
                        )
                        intent.putExtra(
                            "extra_catalog_id",
                            catalog.catalogId
                        )
                        baseActivity.startActivityForResult(
                            intent, 1002
                        )
                    } else {
                        Logging.debug(
                            this,
                            "Opening article from " + catalog + " with ref " + articleRef
                        )
                        val intent = Intent(
                            baseActivity,
                            DynamicArticleActivity::class.java
                        )
                        // REORDER_TO_FRONT brings an existing DynamicArticleActivity instance
                        // forward instead of stacking a new one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        intent.putExtra(
                            "extra_customer",
                            catalog.customer
                        )
                        intent.putExtra(
                            "extra_catalog_id",
                            catalog.catalogId
                        )
                        intent.putExtra(
                            "extra_type",
                            1
                        )
                        intent.putExtra(
                            "extra_article_ref",
                            articleRef
                        )
                        intent.putExtra(
                            "extra_reorder_article_to_front",
                            reorderArticleToFront
                        )
                        intent.putExtra("tagging_source", "Frontpage")
                        baseActivity.startActivityForResult(
                            intent, 1002
                        )
                    }
                }
            }

            // Runs for every path, including a null catalog, so the spinner is always cleared
            // here.
            hideSpinner(baseActivity)
        }

        /**
         * Used only when the catalog exists but lacks the article. Stored download info with a
         * statusCode other than 200 (for example 404) is re-queued. No info, or a code of 200,
         * falls through to a fresh startDownload that always includes spread files.
         */
        private suspend fun prepareDownload( provisional: ProvisionalItem, retryAuthIfFailed: Boolean, authenticateManager: AuthenticateManager): Int {
            val downloadManager = DownloadManager()
            val currentInfo = downloadManager.getDownloadInfo(provisional.customer, provisional.catalog)

            return if (currentInfo != null && currentInfo.statusCode != 200) {
                if (downloadManager.queueDownload(provisional))
                    NEEDS_UPDATE
                else ERROR_DOWNLOADING

            } else {
                startDownload(provisional, true, retryAuthIfFailed, authenticateManager)
            }
        }

        private suspend fun startDownload(provisional: ProvisionalItem, includeSpreadFiles: Boolean, retryAuthIfFailed: Boolean, authenticateManager: AuthenticateManager): Int {
            val downloadManager = DownloadManager()
            // Retry mode sends an empty suffix, while the no-retry mode appends forcenew=true to
            // the authentication request.
            val credential = if (retryAuthIfFailed) "" else "&forcenew=true"

            try {
                // Authentication must succeed before downloadItem is called; an
                // AuthenticationException maps to ERROR_AUTH, which sends the caller to
                // handleAuthFail, and any other exception maps to ERROR_DOWNLOADING.
                authenticateManager.authenticate(provisional.customer, provisional.catalog, credential )
            } catch (e: AuthenticationException) {
                return ERROR_AUTH
            } catch (e: Exception) {
                return ERROR_DOWNLOADING
            }

            val isDownloading = downloadManager.downloadItem(provisional, false , includeSpreadFiles)

            // A true result only means the download started, so the caller's NEEDS_UPDATE branch
            // may find the catalog not yet present.
            return if (isDownloading) NEEDS_UPDATE else ERROR_DOWNLOADING
        }
    }
}
