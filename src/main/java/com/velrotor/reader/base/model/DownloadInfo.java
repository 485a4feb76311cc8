package com.velrotor.reader.base.model;

import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.network.DownloadManager;
import com.velrotor.reader.base.utils.L;

import java.util.concurrent.Executor;

/**
 * The download state of one issue. {@code status} is an HTTP-like code (see DownloadManager): 192 while
 * the download is paused, 200 when it is done.
 */
public class DownloadInfo {
    public final String customer;
    public final int catalogId;
    public int status;

    public DownloadInfo(String customer, int catalogId, int status) {
        this.customer = customer;
        this.catalogId = catalogId;
        this.status = status;
    }

    public int getStatusCode() {
        return status;
    }

    /**
     * Goes on with the stored issue's unfinished download on the executor, after checking the user may
     * have it; a finished download is left as it is.
     */
    public void startDownload(Executor executor, AuthenticateManager authenticateManager) {
        // Checked on the calling thread. A status of DownloadManager.STATUS_DONE never reaches the
        // executor.
        if (status == DownloadManager.STATUS_DONE) {
            return;
        }
        executor.execute(() -> {
            // The catalog is looked up on the executor. An issue no longer in the database is
            // skipped without a log entry.
            Catalog catalog = DatabaseHelper.getInstance().getCatalog(customer, catalogId);
            if (catalog == null) {
                return;
            }
            try {
                // Authentication has to succeed before anything is downloaded. Any exception from
                // either step is only logged, and the caller is not told.
                authenticateManager.authenticate(customer, catalogId);
                new DownloadManager().downloadCatalog(catalog);
            } catch (Exception e) {
                L.warn("DownloadInfo", "download of " + customer + "/" + catalogId + " failed: " + e);
            }
        });
    }
}
