/*
 * Decides, for an archive search hit, whether a catalog can open at once or must be downloaded
 * first, then opens it, sends the user to the login/buy screen, or shows an error. A single job
 * held in the companion object keeps runs from overlapping, and the work runs on the IO dispatcher
 * inside the activity's lifecycle scope. prepareDownload and startDownload return an integer code:
 * 0 or 1 leads to openCatalog, -1 to the login/buy screen and -3 to a toast. startDownload always
 * authenticates before it downloads.
 */
package com.velrotor.reader

import android.content.Intent
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.authenticate.AuthenticationException
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem
import com.velrotor.reader.base.network.DownloadManager
import com.velrotor.reader.model.content.search.SearchResultSet
import com.velrotor.reader.ui.LoginBuyActivity
import com.velrotor.reader.utilities.android.ResourcesUtilities
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class OpenOrStartDownloadArchiveSearchTask {
    companion object {
        /**
         * Held in the companion object, so it is shared by every call from any activity and tracks
         * only the most recent launch.
         */
        private var job: Job? = null

        fun openOrStartDownloadArchiveSearch(
            activity: ArchiveSearchActivity,
            provisional: ProvisionalItem,
            articleRef: String?,
            startingPage: Int,
            searchResultSet: SearchResultSet?
        ) {
            val current = job
            // Drops a request while the previous launch is still active, for example a double tap
            // on a result; a finished or cancelled job lets the next call through.
            if (current != null && current.isActive) {
                return
            }

            job = with(activity) {
                // launchWhenStarted suspends the block while the activity is below STARTED, and
                // the Job it returns is stored for the guard above.
                lifecycleScope.launchWhenStarted {
                    withContext(Dispatchers.IO) {
                        val databaseHelper = DatabaseHelper.getInstance()
                        // The stored catalog record picks the path: none means a fresh download,
                        // and a record that lacks the requested article goes through
                        // prepareDownload.
                        val incompleteDownloadCatalog = databaseHelper.getCatalog(provisional.customer, provisional.catalog)
                        val errorOrStartedDownloadSuccess = when {
                            incompleteDownloadCatalog == null -> startDownload(provisional, authenticateManager)
                            // The article is already stored, so no download is needed and code 0
                            // goes straight to opening.
                            incompleteDownloadCatalog.hasArticle(articleRef) -> 0 // Proceed to open catalog
                            else -> prepareDownload(provisional, authenticateManager)
                        }

                        // On -3 nothing opens: the user is told and the progress indicator hidden.
                        if (errorOrStartedDownloadSuccess == -3) {
                            withContext(Dispatchers.Main) {
                                Toast.makeText(activity, ResourcesUtilities.getString(R.string.G0), Toast.LENGTH_SHORT).show()
                                showProgress(false)
                            }
                        }

                        if (errorOrStartedDownloadSuccess == -1) {
                            // Didn't login
                            val intent = Intent(activity, LoginBuyActivity::class.java)
                            // The extras carry the whole request: the provisional item, starting
                            // page, search result set and article reference.
                            intent.putExtra("loginbuy.provisional_key", provisional)
                            intent.putExtra("com.velrotor.reader.action.PAGE_TO_OPEN_ON_START", startingPage)
                            intent.putExtra("com.velrotor.reader.search_result_set", searchResultSet)
                            intent.putExtra("refid", articleRef)
                            startActivityForResult(intent, BaseActivity.REQUEST_LOGIN_BUY)
                            withContext(Dispatchers.Main) {
                                showProgress(false)
                            }
                        }

                        // Both a started or queued download (1) and an already stored article (0)
                        // open the catalog; any other code opens nothing here.
                        if (errorOrStartedDownloadSuccess == 1 || errorOrStartedDownloadSuccess == 0) {
                            // Success
                            openCatalog(
                                databaseHelper,
                                provisional,
                                articleRef,
                                activity,
                                startingPage,
                                searchResultSet
                            )
                        }
                    }
                }
            }
        }

        /**
         *  Starts/Queues a download as needed and returns a result code.
         */
        private suspend fun prepareDownload(
            provisional: ProvisionalItem,
            authenticateManager: AuthenticateManager
        ): Int {
            val downloadManager = DownloadManager()
            // When there is no download info, the code falls through to a fresh startDownload.
            val downloadInfo = downloadManager.getDownloadInfo(provisional.customer, provisional.catalog)

            if (downloadInfo != null) {
                // Status 200 is taken as a download in progress and also falls through to
                // startDownload. Any other status re-queues the item: for example, a status of 404
                // calls queueDownload, which gives 1 if it returns true and -3 if not.
                val isDownloading = downloadInfo.statusCode == 200
                if (!isDownloading) {
                    val startQueued = downloadManager.queueDownload(provisional)
                    return if (startQueued) 1 else -3
                }
            }
            return startDownload(provisional, authenticateManager)
        }

        /**
         * Start a new download and returns a result code.
         * Must be called on a non-ui thread.
         */
        private suspend fun startDownload(provisional: ProvisionalItem, authenticateManager: AuthenticateManager): Int {
            val downloadManager = DownloadManager()
            // Only a refused login is reported as -1 and sends the user to the login screen; a
            // network or server failure is reported as -3.
            try {
                // Authenticate for download
                authenticateManager.authenticate(provisional.customer, provisional.catalog)
            } catch (ex: AuthenticationException) {
                return -1 // Did not authenticate
            } catch (ex: Exception) {
                return -3
            }
            // Runs only after authentication succeeded; a false result becomes -3, like other
            // failures.
            val success = downloadManager.downloadItem(provisional,false,true)
            return if (success) 1 else -3
        }

        /**
         * Open catalog as needed.
         * Must be called on a non-ui thread.
         */
        private suspend fun openCatalog(
            databaseHelper: DatabaseHelper,
            provisional: ProvisionalItem,
            articleRef: String?,
            baseActivity: BaseActivity,
            startingPage: Int,
            searchResultSet: SearchResultSet?
        ) {
            // Reads the catalog again, so a record created by the download path is found; if it is
            // still null, nothing opens and only the progress indicator is hidden.
            val catalog = databaseHelper.getCatalog(provisional.customer, provisional.catalog)
            if (catalog != null) {
                // With an article reference, that single article opens in DynamicArticleActivity;
                // without one, the spread view opens at startingPage with the search result set.
                if (articleRef != null) {
                    val intent = Intent(baseActivity, DynamicArticleActivity::class.java)
                    intent.putExtra("extra_customer", provisional.customer)
                    intent.putExtra("extra_catalog_id", provisional.catalog)
                    intent.putExtra("extra_type", 1)
                    intent.putExtra("extra_article_ref", articleRef)
                    intent.putExtra("tagging_source", "Archive search")
                    baseActivity.startActivity(intent)
                } else {
                    // Open spread activity
                    SpreadActivity.start(baseActivity, catalog, startingPage, searchResultSet)
                }
                withContext(Dispatchers.Main) {
                    baseActivity.showProgress(false)
                }
            }

            // Runs in every case, including a null catalog, so the progress indicator never stays
            // visible after this call.
            withContext(Dispatchers.Main) {
                baseActivity.showProgress(false)
            }
        }
    }
}
