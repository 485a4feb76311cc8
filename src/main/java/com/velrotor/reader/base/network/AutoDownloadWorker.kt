package com.velrotor.reader.base.network

import android.content.Context
import androidx.work.ListenableWorker.Result
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.authenticate.AuthenticationException
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem
import com.velrotor.reader.base.utils.L
import com.velrotor.reader.base.utils.Logging
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * Reads its item and AuthenticateManager from companion statics that must be set before the work
 * runs.
 */
class AutoDownloadWorker(appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {


    /**
     * The download runs before the worker returns, as the work ends when doWork does. The worker
     * still reports success when nothing was set or the download failed; a failed download is
     * started again on the download executor.
     */
    override fun doWork(): Result {
        val item = getProvisionalItem()
        if (item != null) {
            val downloadManager = DownloadManager()

            runBlocking(Dispatchers.IO) {
                try {
                    // Authentication is skipped silently when no manager is set; customer must be
                    // non-null or the !! throws and is logged below.
                    getAuthenticateManager()
                        ?.authenticate(
                            item.customer!!,
                            item.catalog
                        )
                    downloadManager.download(
                        item,
                        true, true
                    )
                    // The static item is read once, so a change through setProvisionalItem while
                    // this runs does not mix items.
                    downloadManager.getDownloadInfo(
                        item.customer!!,
                        item.catalog
                    )
                        ?.startDownload(
                            DownloadService.DOWNLOAD_EXECUTOR, getAuthenticateManager()!!
                        )
                } catch (e: Exception) {
                    if (e is AuthenticationException) {
                        L.log("AutoDownloadWorker", "AuthenticationException: ${e.message}")
                    }
                    // Every exception is logged and swallowed, so the work result is unaffected.
                    Logging.log(this, e.message ?: "")
                }

            }
        }

        return Result.success()
    }

    companion object {
        /**
         * Process-wide state shared by all worker instances; it is lost when the process dies.
         */
        private var provisionalItem: ProvisionalItem? = null
        private var authenticateManager: AuthenticateManager? = null

        fun getProvisionalItem(): ProvisionalItem? {
            return provisionalItem
        }

        fun setProvisionalItem(provisionalItem: ProvisionalItem?) {
            this.provisionalItem = provisionalItem
        }

        fun getAuthenticateManager(): AuthenticateManager? {
            return authenticateManager
        }

        fun setAuthenticateManager(authenticateManager: AuthenticateManager?) {
            this.authenticateManager = authenticateManager
        }
    }

}
