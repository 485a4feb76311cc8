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
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Reads its item and AuthenticateManager from companion statics that must be set before the work
 * runs.
 */
class AutoDownloadWorker(appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {


    /**
     * The download is launched on GlobalScope and not awaited, so the worker reports success right
     * away, even when nothing was set or the download later fails.
     */
    override fun doWork(): Result {
        if (provisionalItem != null) {
            val downloadManager = DownloadManager()

            GlobalScope.launch(Dispatchers.IO) {
                try {
                    // Authentication is skipped silently when no manager is set; customer and
                    // catalog must be non-null or the !! throws and is logged below.
                    getAuthenticateManager()
                        ?.authenticate(
                            getProvisionalItem()?.customer!!,
                            getProvisionalItem()?.catalog!!
                        )
                    downloadManager.download(
                        getProvisionalItem()!!,
                        true, true
                    )
                    // The static item is read again on each call, so a change through
                    // setProvisionalItem while this runs can mix items.
                    downloadManager.getDownloadInfo(
                        getProvisionalItem()?.customer!!,
                        getProvisionalItem()?.catalog!!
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
