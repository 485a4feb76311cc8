package com.velrotor.reader.base.utils;

import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.AbstractCatalogData;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.network.DownloadManager;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Deletes the downloaded issues older than the settings' auto-delete period ("auto_delete", in days;
 * "0" keeps every issue). Issues the user keeps are never deleted. Runs under the lock of this class,
 * which the settings also take when they change the issues' flags.
 */
public class AutoDelete implements Runnable {
    private static final String TAG = "AutoDelete";

    @Override
    public void run() {
        // The same lock the settings take when they change the issues' flags, so the two never
        // interleave.
        synchronized (AutoDelete.class) {
            // The setting is text. A value that isn't a whole number throws out of run.
            int days = Integer.parseInt(ReaderPreferenceUtilities.getString("auto_delete", "0"));
            if (days <= 0) {
                return;
            }
            // For example, days 7 puts the cutoff 7 × 86 400 000 = 604 800 000 ms before now.
            long oldest = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            // Only fully downloaded issues are considered.
            String filter = "partialcontent = '" + AbstractCatalogData.PartialContent.Full.name() + "'";
            List<Catalog> catalogs = DatabaseHelper.getInstance().findCatalogs(null, null, filter);
            DownloadManager downloadManager = new DownloadManager();
            for (Catalog catalog : catalogs) {
                if (catalog.isKept() || catalog.getDate() == null) {
                    continue;
                }
                try {
                    // The date parses to midnight at the start of that day in the device's time
                    // zone. That midnight is what gets compared with the cutoff.
                    Date published = format.parse(catalog.getDate());
                    if (published.getTime() < oldest) {
                        L.debug(TAG, "deleting " + catalog.getCustomer() + "/" + catalog.getCatalogId());
                        downloadManager.deleteCatalog(catalog);
                    }
                } catch (ParseException e) {
                    // An issue whose date doesn't parse is skipped; the rest are still checked.
                    L.warn(TAG, "no date: " + catalog.getDate());
                }
            }
        }
    }
}
