/*
 * Posts one low-importance notification per catalog on a shared "downloads" channel, creating that
 * channel first on Android 8.0 and later, where a notification posted to an unregistered channel
 * is not shown. Each notification is tagged with the catalog's toString() and uses id 0, so
 * posting again for a catalog with an equal string replaces the earlier one instead of adding
 * another.
 */
package com.velrotor.reader.base.utils.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.velrotor.reader.R;
import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.model.Catalog;

import java.util.List;

/**
 * The app's notifications: one for each issue whose download started, under the downloads channel.
 */
public final class NotificationHelper {
    static final String DOWNLOAD_CHANNEL = "downloads";

    private NotificationHelper() {
    }

    /** Shows that the issues are being downloaded, one notification an issue (replacing an older one). */
    public static void showDownloadNotifications(List<Catalog> catalogs) {
        Context context = ContextHolder.Companion.getInstance().getContext();
        // Channels exist only from API 26; creating one whose id already exists only updates its
        // name, so calling this for each batch still leaves a single channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(DOWNLOAD_CHANNEL,
                    context.getString(R.string.notification_downloads_channel), NotificationManager.IMPORTANCE_LOW));
        }
        NotificationManagerCompat notifications = NotificationManagerCompat.from(context);
        for (Catalog catalog : catalogs) {
            // A notification is identified by tag plus id; with the id fixed at 0, the tag alone
            // tells issues apart.
            notifications.notify(catalog.toString(), 0, new NotificationCompat.Builder(context, DOWNLOAD_CHANNEL)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setContentTitle(catalog.getTitle())
                    .setContentText(context.getString(R.string.notification_downloading))
                    .setAutoCancel(true)
                    .build());
        }
    }
}
