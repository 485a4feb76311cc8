/*
 * Toggles a library item's download from a list row: the work runs in a background coroutine, and
 * the result is applied to the row's view holder on the main thread. The holder's isDownloading
 * flag decides between pausing and starting or resuming. That flag is flipped only after a
 * successful change, so a failure leaves the row unchanged and shows a toast instead.
 */
package com.velrotor.reader.ui.librarycontent

import android.widget.Toast
import com.velrotor.reader.R
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.authenticate.AuthenticationException
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.network.DownloadManager
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.utilities.android.ResourcesUtilities
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LibraryItemPauseResumeHandler {
    companion object {
        // Pauses a running download; otherwise resumes an unfinished one or authenticates and starts a new download.
        fun toggleDownload(holder: LibraryViewHolder, catalog: Catalog, authenticateManager: AuthenticateManager) {
            GlobalScope.launch (Dispatchers.Default) {
                val downloadManager = DownloadManager()
                var mutationSuccess = false
                var errorMessage: String? = null
                // The branch is chosen from the holder's flag, not from the download manager's own
                // record.
                if(holder.isDownloading) {
                    downloadManager.pauseDownload(catalog)
                    mutationSuccess = true
                } else {
                    // A recorded download with any status code other than 200 is resumed; no
                    // record, or a code of 200, leads to a fresh authenticated download.
                    downloadManager.getDownloadInfo(catalog.customer, catalog.catalogId).let { status ->
                        if ( status != null && status.statusCode != 200) {
                            downloadManager.resumeDownload(catalog)
                            mutationSuccess = true
                        } else {
                            try {
                                authenticateManager.authenticate(catalog.customer, catalog.catalogId)
                                mutationSuccess = downloadManager.downloadCatalog(catalog, immediateDownload = false, isExplicitlyRequested = true)
                            } catch (ex: Exception) {
                                // Only an authentication failure supplies its own toast text; any
                                // other exception leaves errorMessage null.
                                if (ex is AuthenticationException) {
                                    errorMessage = ex.message
                                }
                                Logging.error(this@launch, ex.message.orEmpty())
                            }
                        }
                    }
                }
                // The holder and the toast are touched only on the main thread.
                withContext(Dispatchers.Main) {
                    if (mutationSuccess) {
                        holder.isDownloading = !holder.isDownloading
                        holder.updatePauseResumeIcon()
                    } else {
                        // A null or blank message falls back to the generic download error string.
                        Toast.makeText(holder.itemView.context, errorMessage?.takeIf { it.isNotBlank() } ?: ResourcesUtilities.getString(R.string.download_error), Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }
}
