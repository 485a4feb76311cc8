/*
 * A periodic job, registered by schedule and removed by cancel, that downloads the newest issue of
 * each of the user's titles. onCreate injects the dependencies before the system calls onStartJob.
 * onStartJob hands the work to the download executor and returns true, so the job stays active
 * until jobFinished is called there.
 */
package com.velrotor.reader.base.network

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.base.network.repository.KioskRepository
import com.velrotor.reader.base.utils.L
import com.velrotor.reader.base.utils.UserConfig
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Auto-download: a periodic job that downloads the newest issue of each of the user's titles when it
 * is not stored yet.
 */
class DownloadJobService : JobService() {
    @Inject
    lateinit var kioskRepository: KioskRepository

    @Inject
    lateinit var authenticateManager: AuthenticateManager

    @Inject
    lateinit var appResources: AppResources

    override fun onCreate() {
        super.onCreate()
        // Has to run before onStartJob reads the lateinit fields, which would otherwise throw
        // UninitializedPropertyAccessException.
        CoreComponentWrapper.getComponent(application).injectDownloadJobService(this)
    }

    override fun onStartJob(params: JobParameters): Boolean {
        DownloadService.DOWNLOAD_EXECUTOR.execute {
            // Each title's newest issue on its own: a title the user may not have leaves the others.
            for (title in UserConfig.getTitles()) {
                try {
                    // Takes the first of at most one item the repository returns; an empty result
                    // skips the title. blockingGet waits on the executor thread, not the main
                    // thread.
                    val item = kioskRepository.getProvisionals(arrayOf(title), "tomorrow", 1).blockingGet().provisionalItems.firstOrNull() ?: continue
                    // Only an issue whose stored catalog has isDownloaded set is skipped; a
                    // missing or partly stored one is downloaded again.
                    if (DatabaseHelper.getInstance().getCatalog(item.customer, item.catalog)?.isDownloaded == true) continue
                    authenticateManager.authenticate(item.customer, item.catalog)
                    // With DownloadManager.download the whole download runs on this thread, so
                    // titles are handled one after another.
                    DownloadManager().download(item, true, true)
                } catch (e: Exception) {
                    L.warn(TAG, "auto-download of $title failed: $e")
                }
            }
            // Called with reschedule false whatever happened, since each title's failure is only
            // logged.
            jobFinished(params, false)
        }
        return true
    }

    /**
     * Returning true asks the system to reschedule the job if it stops early; the executor task is
     * not cancelled here.
     */
    override fun onStopJob(params: JobParameters): Boolean = true

    companion object {
        private const val TAG = "DownloadJobService"
        private const val JOB_ID = 1001

        fun schedule(context: Context) {
            // A fixed id: scheduling again replaces the pending job, and cancel removes it by the
            // same id. The job runs every six hours on any network.
            val job = JobInfo.Builder(JOB_ID, ComponentName(context, DownloadJobService::class.java))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(TimeUnit.HOURS.toMillis(6))
                .build()
            context.getSystemService(JobScheduler::class.java)?.schedule(job)
        }

        fun cancel(context: Context) {
            context.getSystemService(JobScheduler::class.java)?.cancel(JOB_ID)
        }
    }
}
